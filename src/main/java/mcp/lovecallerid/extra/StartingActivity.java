/*
 * Inflates the starting layout and wires its start view to open MainActivity with a plain intent,
 * with no flags or extras.
 */
package mcp.lovecallerid.extra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import mcp.lovecallerid.MainActivity;
import mcp.lovecallerid.R;

/**
 * The launcher screen. Its one start button opens MainActivity, which comes back here in a fresh
 * task.
 */
public class StartingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starting);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StartingActivity.this is needed here because a bare this would be the anonymous
                // click listener.
                startActivity(new Intent(StartingActivity.this, MainActivity.class));
            }
        });
    }
}
