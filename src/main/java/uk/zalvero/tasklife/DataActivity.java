/*
 * Offers import, import from HS, and export of task data through DataFacade, each gated on write
 * access to external storage. A tap first checks the permission. If it is missing, the system
 * request is started and that tap does nothing, so the user must tap again after granting. The
 * permission result only shows a Snackbar saying whether data transfer is now possible.
 */
package uk.zalvero.tasklife;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import uk.zalvero.tasklife.util.DataFacade;

public class DataActivity extends AppCompatActivity {

    Button importButton, importHSButton, exportButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_layout);
        importButton = (Button) findViewById(R.id.import_button);
        importHSButton = (Button) findViewById(R.id.import_from_hs_button);
        exportButton = (Button) findViewById(R.id.export_button);

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (askForPermissionToAccessExternalStorage())
                    DataFacade.importFromSD(getApplicationContext());
            }
        });

        importHSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (askForPermissionToAccessExternalStorage())
                    DataFacade.importFromHSFromSD(getApplicationContext());
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (askForPermissionToAccessExternalStorage())
                    DataFacade.exportToSD(getApplicationContext());
            }
        });
    }

    /**
     * Returns true when storage access is already available; on API levels below 23 it is granted
     * at install, so no runtime check runs. Otherwise it returns false while asking, since the
     * answer arrives later in onRequestPermissionsResult.
     */
    private boolean askForPermissionToAccessExternalStorage(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is passed here, but the result handler below reacts to every
                // request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // respond nicely
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Snackbar.make(this.findViewById(R.id.data_container),
                    "Permission granted. You can now export or import data.", Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(this.findViewById(R.id.data_container),
                    "Permission not granted. You will be unable to export or import data.", Snackbar.LENGTH_SHORT).show();
        }

    }
}
