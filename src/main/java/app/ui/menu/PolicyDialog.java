/*
 * Shows the bundled privacy policy HTML in a WebView inside an AlertDialog with an OK button.
 * onCreateDialog reads the whole asset into a string, closes the streams and loads the string as
 * HTML; links tapped in it open in the same WebView. The context saved in onAttach serves both the
 * WebView and the asset lookup, so it must be set before onCreateDialog runs.
 */
package app.ui.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import io.github.zennozo.btbooster.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PolicyDialog extends DialogFragment {
	
	public Context context;
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		if (dialog != null && getRetainInstance()) {
			// With a retained instance, clearing the dismiss message stops a configuration change
			// teardown from dismissing the dialog.
			dialog.setDismissMessage(null);
		}
		super.onDestroyView();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.PolicyDialog));
		builder.setTitle("BT BOOSTER");
		final WebView web = new WebView(context);
		
		InputStream input = null;
    	BufferedReader br = null;
    	InputStreamReader in = null;
    	StringBuilder buf=new StringBuilder();
    	String str;
        try {
        	// readLine drops line terminators, so each line is appended with a newline; text that
        	// wraps across lines keeps its words apart.
        	input = context.getResources().getAssets().open("Privacy_Policy_BTBooster_20200425.html");
        	in = new InputStreamReader(input);
        	br = new BufferedReader(in);
        	while ((str=br.readLine()) != null)
                buf.append(str).append('\n');
        } catch (Exception e) { e.getMessage(); } 
        finally {
        	// Each non-null reader is closed in its own try, so one failing close still lets the
        	// others run.
        	if (in != null) {
        		try {
        			in.close();
        		} catch (IOException ioe) { ioe.printStackTrace(); }
        	}
        	if (br != null) {
        		try {
        			br.close();
        		} catch (IOException ioe) { ioe.printStackTrace(); }
        	}
        	if (input != null) {
        		try {
        			input.close();
        		} catch (IOException ioe) { ioe.printStackTrace(); }
        	}
        }

        // With a null base URL, the string is shown as standalone HTML text rather than fetched
        // from anywhere.
        web.loadDataWithBaseURL(null, buf.toString(), "text/html", "UTF-8", null);

        web.setWebViewClient(new WebViewClient() {
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        builder.setView(web);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
		return builder.create();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
}
