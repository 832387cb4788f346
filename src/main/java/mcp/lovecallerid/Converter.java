/*
 * Resource-to-bitmap helpers bound to one Context, plus a layering merge and a rounding helper.
 */
package mcp.lovecallerid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DecimalFormat;

public class Converter {
    private Context con;

    public Converter(Context con) {
        this.con = con;
    }

    public Bitmap ConvertResTOBitmap(int r, int wd, int hg) {
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.con.getResources(), r), wd, hg, true);
    }

    public Bitmap ConvertResHBit(int res) {
        return BitmapFactory.decodeResource(this.con.getResources(), res);
    }

    public Bitmap mergeMultiImage(Bitmap[] parts) {
        // The canvas size comes from parts[0]. Later parts are drawn at the top-left over earlier
        // ones and clipped to that size, and an empty array throws.
        Bitmap result = Bitmap.createBitmap(parts[0].getWidth(), parts[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        for (Bitmap bmp : parts) {
            canvas.drawBitmap(bmp, 0.0f, 0.0f, paint);
        }
        return result;
    }

    public int roundToInt(double d) {
        // DecimalFormat "#" rounds half to even, so 2.5 gives 2, 3.5 gives 4 and 2.6 gives 3.
        return Double.valueOf(new DecimalFormat("#").format(d)).intValue();
    }
}
