/*
 * Checks three permissions (write contacts, read contacts and read phone state) and requests the
 * missing ones in a single request on API 23 and later. The request goes through the context cast
 * to an Activity, so the answer reaches that activity's onRequestPermissionsResult under
 * REQUEST_MULTIPLE_PERMISSIONS_ID. explain shows a dialog whose button runs the same check and
 * request again.
 */
package mcp.lovecallerid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class GrantPermission {

    private Context con;
    public static final int REQUEST_MULTIPLE_PERMISSIONS_ID = 456;

    public GrantPermission(Context con) {

        this.con = con;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            checkAndRequestPermissions();
        }
    }

    /**
     * Returns true only when all three are granted; otherwise it requests just the missing ones
     * and returns false before any answer arrives. con must be an Activity when anything is
     * missing, or the cast throws.
     */
    public boolean checkAndRequestPermissions() {
        int permissionReadContacts = ContextCompat.checkSelfPermission(con, Manifest.permission.READ_CONTACTS);

        int permissionWriteContacts = ContextCompat.checkSelfPermission(con, Manifest.permission.WRITE_CONTACTS);

        int permissionphoneState = ContextCompat.checkSelfPermission(con, Manifest.permission.READ_PHONE_STATE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionWriteContacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }

        if (permissionReadContacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }

        if (permissionphoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) con, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_MULTIPLE_PERMISSIONS_ID);
            return false;
        }
        return true;
    }

    public void explain(String msg) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(con);
        dialog.setTitle("Permission Grant");
        dialog.setMessage(msg).setPositiveButton("Okey", new GrantPermission.RationaleClickListener());
        dialog.show();
    }

    /**
     * Pressing the dialog's button reruns checkAndRequestPermissions, which asks only for what is
     * still missing.
     */
    class RationaleClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            checkAndRequestPermissions();
        }
    }
}
