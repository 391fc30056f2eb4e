/*
 * Hosts a pad where a signature is drawn. On save it scales the drawing, writes it as a PNG to a
 * private app file, hands the bitmap to PreferenceUtil and finishes with RESULT_OK. Cancel leaves
 * through the back action. Views and click handlers are bound by
 * ScriptSignatureActivity$$ViewInjector when onCreate calls ButterKnife.inject.
 */
package com.dravitor.android.ui.prescriber.script;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Inject;
import com.metova.signatureview.SignatureView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import roboguice.activity.RoboActivity;

public class ScriptSignatureActivity extends RoboActivity {
    @SuppressWarnings("unused")
    public static final String TAG = ScriptSignatureActivity.class.getSimpleName();

    @Inject
    private PreferenceUtil mPreferenceUtil;

    /**
     * Left public so the injector can assign it directly.
     */
    public SignatureView mSignatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        // Must follow setContentView, because the views are looked up in the content view just
        // set; called earlier, the required lookups throw.
        ButterKnife.inject(this);
    }

    public void clearSignatureView() {
        mSignatureView.clearSig();
    }

    public void saveButtonClicked() {
        // Scale the drawn signature to a fixed size before storing it
        Bitmap b = Bitmap.createScaledBitmap(mSignatureView.getGeneratedBitmap(), 700, 200, false);

        try {
            // MODE_PRIVATE replaces any earlier content, so each save overwrites the same file
            // named by R.string.temp_png.
            FileOutputStream fos = openFileOutput(getString(R.string.temp_png), MODE_PRIVATE);

            // PNG is lossless, so the quality value 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            // Reached only when the file write succeeds. On an IOException, FileNotFoundException
            // included, a toast is shown, no result is set and the activity stays open for another
            // try.
            mPreferenceUtil.setBitmap(b);

            setResult(RESULT_OK, new Intent());
            finish();

        } catch (FileNotFoundException e) {
            Toast.makeText(this, getString(R.string.signature_save_failure), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.signature_save_failure), Toast.LENGTH_SHORT).show();
        }
    }

    public void cancelButtonClicked() {
        // No setResult call comes before this, so the caller gets the default RESULT_CANCELED.
        onBackPressed();
    }
}
