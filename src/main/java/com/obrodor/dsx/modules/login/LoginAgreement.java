/*
 * Shows the agreement text, read from the raw resource agreement into a TextView when the activity
 * is created.
 */
package com.obrodor.dsx.modules.login;

import android.os.Bundle;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoginAgreement extends BaseActivity {
	private TextView agreementText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		initViews();
	}

	private void initViews(){
		agreementText = (TextView) findViewById(R.id.tv_agreement_content);
		// The stream is closed in finally; on a read error the stack trace is printed and the text
		// stays unset.
		InputStream in = getResources().openRawResource(R.raw.agreement);
		try {
			String str = readStream(in);
			agreementText.setText(str);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads one byte at a time until read returns -1, then decodes all the bytes with the platform
	 * default charset.
	 */
	public static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream dataRead = new ByteArrayOutputStream();
		int i = is.read();
		while (i != -1) {
			dataRead.write(i);
			i = is.read();
		}

		return dataRead.toString();
	}


}
