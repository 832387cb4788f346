/*
 * Grid screen for picking one of ten background images. onCreate opens the "data" preferences and
 * starts ApplyingEffects, which decodes the ten drawables off the UI thread behind a progress
 * dialog and then hands them to ImageAdapter. Tapping a cell saves its index as "backpos", marks
 * the cell, and IntentBG returns the index to the caller and finishes. The back arrow and the Back
 * key relaunch MainActivity in a cleared task instead.
 */
package mcp.lovecallerid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class Cms_BackgroundImg extends AppCompatActivity {
    /**
     * Only the grid's item-click path writes this, so it holds the last index chosen that way;
     * being static, it outlives this activity instance.
     */
    public static int position;
    private Converter convert;
    private GridView gridview;
    ImageView ivBack;
    SharedPreferences sharedPreferences;

    public class ImageAdapter extends BaseAdapter {
        /**
         * This runs when the adapter is constructed, so sharedPreferences must already be set;
         * onCreate assigns it before ApplyingEffects can build the adapter.
         */
        SharedPreferences.Editor editor = sharedPreferences.edit();
        private Context mContext;
        private Bitmap[] mPics;

        public class ViewHolder {
            ImageView imageView;
            ImageView select;
        }

        public ImageAdapter(Context c, Bitmap[] thumbIds) {
            this.mContext = c;
            this.mPics = thumbIds;
        }

        public int getCount() {
            return this.mPics.length;
        }

        public long getItemId(int position) {
            return 0;
        }

        public Object getItem(int position) {
            return this.mPics[position];
        }

        /**
         * Reuses a recycled row through the ViewHolder stored in its tag, then rebinds the
         * picture, the click handler and the marker for this position, because a recycled row
         * still carries the previous position's state.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final ViewHolder finalHolder;
            if (convertView == null) {
                convertView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.selectadapter, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.select = (ImageView) convertView.findViewById(R.id.select);
                finalHolder = holder;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                finalHolder = holder;
            }
            holder.imageView.setImageDrawable(new BitmapDrawable((Bitmap) getItem(position)));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // commit writes synchronously, so the index is stored before IntentBG finishes
                    // the activity.
                    editor.putInt("backpos", position);
                    editor.commit();
                    finalHolder.select.setVisibility(View.VISIBLE);
                    IntentBG(position);
                }
            });
            // The saved index defaults to 0, so the first cell is marked when nothing has been
            // chosen yet; choosing the third cell stores 2, and only that cell is marked on
            // redraw.
            if (sharedPreferences.getInt("backpos", 0) == position) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.GONE);
            }
            return convertView;
        }

        private void setSelectPosition(int POS) {
            SharedPreferences.Editor edi = sharedPreferences.edit();
            edi.putInt("position", POS);
            edi.apply();
        }
    }

    private class ApplyingEffects extends AsyncTask<Void, Void, Bitmap[]> {
        private ProgressDialog progress;

        /**
         * Runs on a worker thread. Each resource is decoded and scaled to 200×335, and the array
         * order sets both the grid order and the index returned to the caller.
         */
        protected Bitmap[] doInBackground(Void... params) {
            Bitmap bmp1 = convert.ConvertResTOBitmap(R.drawable.s1, 200, 335);
            Bitmap bmp2 = convert.ConvertResTOBitmap(R.drawable.s2, 200, 335);
            Bitmap bmp3 = convert.ConvertResTOBitmap(R.drawable.s3, 200, 335);
            Bitmap bmp4 = convert.ConvertResTOBitmap(R.drawable.s4, 200, 335);
            Bitmap bmp5 = convert.ConvertResTOBitmap(R.drawable.s11, 200, 335);
            Bitmap bmp6 = convert.ConvertResTOBitmap(R.drawable.s6, 200, 335);
            Bitmap bmp7 = convert.ConvertResTOBitmap(R.drawable.s7, 200, 335);
            Bitmap bmp8 = convert.ConvertResTOBitmap(R.drawable.s8, 200, 335);
            Bitmap bmp9 = convert.ConvertResTOBitmap(R.drawable.s9, 200, 335);
            Bitmap bmp10 = convert.ConvertResTOBitmap(R.drawable.s10, 200, 335);
            return new Bitmap[]{bmp1, bmp2, bmp3, bmp4, bmp5, bmp6, bmp7, bmp8, bmp9, bmp10};
        }

        /**
         * Runs on the UI thread, so it can attach the adapter before it closes the dialog opened
         * in onPreExecute.
         */
        protected void onPostExecute(Bitmap[] result) {
            GetBackgrounds(result);
            this.progress.dismiss();
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            this.progress = ProgressDialog.show(Cms_BackgroundImg.this, null, "Loading backgrounds ...");
            super.onPreExecute();
        }

        private void GetBackgrounds(Bitmap[] mThumbIds) {
            gridview.setAdapter(new ImageAdapter(Cms_BackgroundImg.this, mThumbIds));
            gridview.setOnItemClickListener(new BackgroundItemClickListener());
        }

        class BackgroundItemClickListener implements AdapterView.OnItemClickListener {
            /**
             * Ends in IntentBG like an image tap, but it neither saves "backpos" nor shows the
             * marker.
             */
            public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
                Cms_BackgroundImg.position = pos;
                IntentBG(pos);
            }
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background);
        this.ivBack = (ImageView) findViewById(R.id.ivBack);
        this.gridview = (GridView) findViewById(R.id.gridview);
        // Cms_ThemeImg opens the same "data" file.
        this.sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        this.convert = new Converter(this);
        new ApplyingEffects().execute();
        this.ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in = new Intent(Cms_BackgroundImg.this, MainActivity.class);
                // MainActivity starts in a fresh task, and that also finishes this one.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            }
        });
    }

    /**
     * The index travels as a string, so the third cell sends "2". setResult hands the Intent to
     * whichever activity started this one for a result, and the MainActivity target launches
     * nothing here.
     */
    private void IntentBG(int position) {
        Intent in = new Intent(this, MainActivity.class);
        Bundle extra = new Bundle();
        extra.putString("Background", String.valueOf(position));
        in.putExtras(extra);
        setResult(RESULT_OK, in);
        finish();
    }

    /**
     * Skips super, so the default finish never runs; the clear-task launch replaces this screen,
     * and this path sets no result.
     */
    public void onBackPressed() {
        Intent in = new Intent(this, MainActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }
}
