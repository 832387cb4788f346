/*
 * Grid screen for picking one of ten themes, each shown over the background whose index is stored
 * in the database. onCreate reads that index through DatabaseHandler. ApplyingEffects then decodes
 * the background off the UI thread and, back on the UI thread, draws each of ten theme overlays
 * over it to build the thumbnails. Tapping a thumbnail saves its index as "themepos" in the "data"
 * preferences that Cms_BackgroundImg also uses, and IntentAvatar returns it as the "Theme" extra
 * and finishes. The back arrow and the Back key relaunch MainActivity in a cleared task.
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

public class Cms_ThemeImg extends AppCompatActivity {
    /**
     * Row read from the database for key "1"; only element 0 is used, which is the background
     * index as a string.
     */
    private String[] BGTheme;
    private String Bg;
    private int POs;
    private Bitmap bg;
    private Bgblur blur;
    /**
     * Finished thumbnails, each a theme overlay already drawn over the background; mergeImages
     * builds them and passes them to the adapter in this order.
     */
    private Bitmap bmp1;
    private Bitmap bmp10;
    private Bitmap bmp2;
    private Bitmap bmp3;
    private Bitmap bmp4;
    private Bitmap bmp5;
    private Bitmap bmp6;
    private Bitmap bmp7;
    private Bitmap bmp8;
    private Bitmap bmp9;
    private Converter convert;
    private DatabaseHandler db;
    private int fad_id;
    private int gad_id;
    private GridView gridview;
    ImageView ivBack;
    /**
     * The thumbnail size is used to scale both the background and each overlay, so every merged
     * part lines up at 200×335.
     */
    private int hgt = 335;
    private int wid = 200;
    SharedPreferences sharedPreferences;
    private Bitmap theme;

    public class ImageAdapter extends BaseAdapter {
        /**
         * Created along with the adapter, which happens after onCreate has set sharedPreferences.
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
         * Each call fully rebinds a recycled row, meaning its picture, click handler and marker,
         * because the row still carries the last position's state.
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
                    editor.putInt("themepos", position);
                    // Writes synchronously, so the index is stored before IntentAvatar finishes
                    // the activity.
                    editor.commit();
                    finalHolder.select.setVisibility(View.VISIBLE);
                    IntentAvatar(position);
                }
            });
            // The default of 0 marks the first theme when none has been saved; after the fifth is
            // chosen, only index 4 is marked.
            if (sharedPreferences.getInt("themepos", 0) == position) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public class ApplyingEffects extends AsyncTask<Void, Void, Bitmap> {
        private ProgressDialog progress = null;

        /**
         * Only the background decode and scale happen on the worker thread, and the result is also
         * kept in theme.
         */
        protected Bitmap doInBackground(Void... params) {
            theme = getBackground();
            return theme;
        }

        protected void onPostExecute(Bitmap result) {
            // The dialog closes before mergeImages, so the UI thread is still decoding and merging
            // ten overlays after the dialog is gone.
            this.progress.dismiss();
            mergeImages(result);
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            this.progress = ProgressDialog.show(Cms_ThemeImg.this, null, "Loading Themes ...");
            super.onPreExecute();
        }

        /**
         * Each pair draws the background first and the overlay second, so the overlay covers the
         * background wherever its pixels are opaque. The merged canvas takes its 200×335 size from
         * element 0.
         */
        private void mergeImages(Bitmap bmp) {
            Bitmap[] mergeBmp1 = {bmp, convert.ConvertResTOBitmap(R.drawable.t1, wid, hgt)};
            Bitmap[] mergeBmp2 = {bmp, convert.ConvertResTOBitmap(R.drawable.t2, wid, hgt)};
            Bitmap[] mergeBmp3 = {bmp, convert.ConvertResTOBitmap(R.drawable.t3, wid, hgt)};
            Bitmap[] mergeBmp4 = {bmp, convert.ConvertResTOBitmap(R.drawable.t4, wid, hgt)};
            Bitmap[] mergeBmp5 = {bmp, convert.ConvertResTOBitmap(R.drawable.t5, wid, hgt)};
            Bitmap[] mergeBmp6 = {bmp, convert.ConvertResTOBitmap(R.drawable.t6, wid, hgt)};
            Bitmap[] mergeBmp7 = {bmp, convert.ConvertResTOBitmap(R.drawable.t7, wid, hgt)};
            Bitmap[] mergeBmp8 = {bmp, convert.ConvertResTOBitmap(R.drawable.t8, wid, hgt)};
            Bitmap[] mergeBmp9 = {bmp, convert.ConvertResTOBitmap(R.drawable.t9, wid, hgt)};
            Bitmap[] mergeBmp10 = {bmp, convert.ConvertResTOBitmap(R.drawable.t10, wid, hgt)};
            bmp1 = convert.mergeMultiImage(mergeBmp1);
            bmp2 = convert.mergeMultiImage(mergeBmp2);
            bmp3 = convert.mergeMultiImage(mergeBmp3);
            bmp4 = convert.mergeMultiImage(mergeBmp4);
            bmp5 = convert.mergeMultiImage(mergeBmp5);
            bmp6 = convert.mergeMultiImage(mergeBmp6);
            bmp7 = convert.mergeMultiImage(mergeBmp7);
            bmp8 = convert.mergeMultiImage(mergeBmp8);
            bmp9 = convert.mergeMultiImage(mergeBmp9);
            bmp10 = convert.mergeMultiImage(mergeBmp10);
            // The array order sets both the grid order and the index sent back, with t1 at index
            // 0.
            gridview.setAdapter(new ImageAdapter(Cms_ThemeImg.this, new Bitmap[]{bmp1, bmp2, bmp3, bmp4, bmp5, bmp6, bmp7, bmp8, bmp9, bmp10}));
            gridview.setOnItemClickListener(new ThemeItemClickListener());
        }

        class ThemeItemClickListener implements AdapterView.OnItemClickListener {
            /**
             * Records the index in POs and returns it the same way as an image tap, but it does
             * not save "themepos".
             */
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                POs = position;
                fad_id = 1;
                IntentAvatar(position);
                gad_id = 1;
            }
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themeimg);
        this.sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        this.ivBack = (ImageView) findViewById(R.id.ivBack);
        this.gridview = (GridView) findViewById(R.id.gridview);
        this.convert = new Converter(this);
        this.blur = new Bgblur();
        this.db = new DatabaseHandler(this);
        // This must finish before ApplyingEffects starts, because getBackground parses Bg.
        this.BGTheme = this.db.getBGTheme("1", this.db.getWritableDatabase());
        this.Bg = this.BGTheme[0];
        new ApplyingEffects().execute();
        this.ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in = new Intent(Cms_ThemeImg.this, MainActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            }
        });
    }

    private void IntentAvatar(int position) {
        Intent in = new Intent(this, MainActivity.class);
        Bundle extra = new Bundle();
        // The index is sent as a string, so the first theme sends "0". setResult hands the Intent
        // to the activity that started this one for a result, and finish closes this screen.
        extra.putString("Theme", String.valueOf(position));
        in.putExtras(extra);
        in.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(RESULT_OK, in);
        finish();
    }

    private Bitmap getBackground() {
        // Bg must be a decimal integer, or parseInt throws NumberFormatException. A value of 0
        // selects bgs and 1 to 10 select s1 to s10; for any other value no case runs, and bg keeps
        // its earlier value, which is null on the first call.
        switch (Integer.parseInt(this.Bg)) {
            case 0:
                this.bg = this.convert.ConvertResHBit(R.drawable.bgs);
                break;
            case 1:
                this.bg = this.convert.ConvertResHBit(R.drawable.s1);
                break;
            case 2:
                this.bg = this.convert.ConvertResHBit(R.drawable.s2);
                break;
            case 3:
                this.bg = this.convert.ConvertResHBit(R.drawable.s3);
                break;
            case 4:
                this.bg = this.convert.ConvertResHBit(R.drawable.s4);
                break;
            case 5:
                this.bg = this.convert.ConvertResHBit(R.drawable.s5);
                break;
            case 6:
                this.bg = this.convert.ConvertResHBit(R.drawable.s6);
                break;
            case 7:
                this.bg = this.convert.ConvertResHBit(R.drawable.s7);
                break;
            case 8:
                this.bg = this.convert.ConvertResHBit(R.drawable.s8);
                break;
            case 9:
                this.bg = this.convert.ConvertResHBit(R.drawable.s9);
                break;
            case 10:
                this.bg = this.convert.ConvertResHBit(R.drawable.s10);
                break;
        }
        // The background is decoded at full size and only scaled to the thumbnail size here, so Bg
        // "3" gives s3 at 200×335.
        return Bitmap.createScaledBitmap(this.bg, this.wid, this.hgt, true);
    }

    /**
     * Skips super, so the default finish does not run; the clear-task launch replaces this screen,
     * and this path sets no result.
     */
    public void onBackPressed() {
        Intent in = new Intent(this, MainActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }
}
