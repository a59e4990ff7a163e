/*
 * Sends an RS256-signed claims token to a server on a background thread and hands the verified
 * reply back to the caller. The claims map given at construction is signed with the decoded
 * private key in doInBackground, wrapped as {"token": ...} and POSTed to the URL passed to
 * execute, with a header built from the PIN, today's date and the Base64 params. onPreExecute gets
 * a progress dialog that onPostExecute dismisses. onPostExecute then verifies the reply's token
 * with the public key and passes its claims as JSON text to CallBackData.returnToActivity, or an
 * empty string otherwise.
 */
package com.misavia.aeps;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.misavia.mobileapp.R;

import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import org.json.JSONObject;

import utility.Base64Encoding;
import utility.CommonFunction;
import utility.Log;

public class AsyncJWTAeps extends AsyncTask<String, Void, String> {

	private ProgressDialog ringProgressDialog;
	private Context context;
	private CallBackData callback;
	private String TAG = "AsyncJWTAeps";
	/**
	 * Becomes the JWT claims; it is read only when doInBackground runs, so entries added after
	 * construction but before that point are signed too.
	 */
	private HashMap<String, Object> data;

	/**
	 * Base64 text of a PKCS#8 RSA private key, decoded by getPrivateKey.
	 */
	private String aeps_jwt_private_key;
	/**
	 * Base64 text of an X.509 RSA public key, used to verify the token in the server's reply.
	 */
	private String aeps_jwt_public_key;

	public AsyncJWTAeps(HashMap<String, Object> data, CallBackData callback, Context context, String aeps_jwt_private_key, String aeps_jwt_public_key) {

		this.data = data;
		this.callback = callback;
		this.context = context;
		this.aeps_jwt_private_key = aeps_jwt_private_key;
		this.aeps_jwt_public_key = aeps_jwt_public_key;
		if (!CommonFunction.isNetworkConnected(this.context)) {
			return;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ringProgressDialog = CommonFunction.getProgressDialog(context);
	}

	@Override
	protected String doInBackground(String... requestData) {
		StringBuilder result = new StringBuilder();
		try {

			// Expects three arguments in order: URL, params string, PIN; with fewer, the array
			// access throws and the catch returns an Ex002 string.
			Log.d(TAG, "Request URL: " + requestData[0]);
			URL url = new URL(requestData[0]);
			String params = requestData[1];
			String pin = requestData[2];
			HttpURLConnection httpURLConnection =(HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestProperty("Content-Type", "application/json");
			httpURLConnection.setRequestProperty("Accept", "application/json");
			// The header is the MD5 of the PIN, then the MD5 of the current date string, then the
			// Base64 params, trimmed; the params appear only here, not in the body.
			httpURLConnection.setRequestProperty("token", (CommonFunction.newMd5(pin) + CommonFunction.newMd5(CommonFunction.getCurrentyyyyMMddDate()) + Base64Encoding.encodeBase64(params).trim()).trim());
			// Limits connecting only; reading the response uses the connection's default timeout.
			httpURLConnection.setConnectTimeout(15000);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			OutputStream os = httpURLConnection.getOutputStream();
			BufferedWriter writer;

			// Both branches write UTF-8; the StandardCharsets constant is used only on API levels
			// that provide it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));

			else
				writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

			// A bad key throws IllegalStateException, which the catch below turns into an Ex002
			// result.
			PrivateKey privateKey = getPrivateKey(aeps_jwt_private_key);
			String jwtToken = Jwts.builder().setClaims(data)
					.signWith(SignatureAlgorithm.RS256, privateKey)
					.compact();

			// The body carries only the signed token, e.g.
			// {"token":"<header>.<claims>.<signature>"}.
			JSONObject object = new JSONObject();

			object.put("token", jwtToken);

			writer.write(object.toString());
			writer.flush();
			writer.close();
			os.close();
			// Reading the response code completes the request, so the body must be written and
			// closed first.
			int responseCode = httpURLConnection.getResponseCode();
			Log.d(TAG, "responseCode " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					result.append(line);
				}
				bufferedReader.close();
			} else {
				// A non-200 reply becomes text such as "500: Internal Server Error", which is not
				// JSON, so onPostExecute ends in its exception branch.
				result.setLength(0);
				result.append(httpURLConnection.getResponseCode()).append(": ").append(httpURLConnection.getResponseMessage());
			}
			httpURLConnection.disconnect();
			Log.d("JWT API Response: ", result.toString());

		} catch (Exception e) {
			e.printStackTrace();
			result.setLength(0);
			// Like the non-200 text, this "Ex002: cause: message" string fails JSON parsing in
			// onPostExecute.
			result.append("Ex002: ").append(e.getCause()).append(": ").append(e.getMessage());
		}
		return result.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		System.out.println("result   " + result);
		try {
			ringProgressDialog.dismiss();


			Log.e("AEPS JWT Result", "Result: " + result);

			// Only a JSON reply with an "error" key is accepted; its "token" must verify against
			// the public key, and a failed verification throws into the catch below.
			JSONObject jsonObject = new JSONObject(result.trim());
			if (jsonObject.has("error")) {

				String tokenx = jsonObject.getString("token");

				PublicKey publicKey =  getPublicKey(aeps_jwt_public_key);

				JwtParser parser = Jwts.parser();
				Gson gson = new Gson();
				// Gson turns the verified claims map back into JSON text for the callback.
				String body_str = gson.toJson(parser.setSigningKey(publicKey).parseClaimsJws(tokenx).getBody());
				// When error is true, the server's "msg" claim is shown and the caller gets an
				// empty string instead of the claims.
				if (jsonObject.getBoolean("error")) {
					String msg = new JSONObject(body_str).getString("msg");
					Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
					callback.returnToActivity("");
				}
				else {
					callback.returnToActivity(body_str);
				}

			}
			else {
				// A JSON reply without an "error" key is treated as improper.
				Toast.makeText(context, context.getResources().getString(R.string.improper_response), Toast.LENGTH_SHORT).show();
				callback.returnToActivity("");
			}

		} catch (Exception ex) {
			// Reached for non-JSON results, a missing "token" or "msg", or a token that fails
			// verification; the caller again gets an empty string.
			ex.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();
			callback.returnToActivity("");
		}

	}

		/**
		 * Decodes the Base64 text into PKCS#8 bytes and builds an RSA private key; any failure is
		 * rethrown as IllegalStateException carrying the cause.
		 */
		public PrivateKey getPrivateKey(String key2) {

		try {
			byte[] b1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				b1 = Base64.decode(key2.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
			else
				b1 = Base64.decode(key2.getBytes("UTF-8"), Base64.DEFAULT);

			PKCS8EncodedKeySpec spec2 = new PKCS8EncodedKeySpec(b1);
			KeyFactory kf2 = KeyFactory.getInstance("RSA");
			return kf2.generatePrivate(spec2);

		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Invalid private key", e);
		}
	}

	/**
	 * Same decoding as getPrivateKey but for an X.509 public key; on failure it logs and returns
	 * null instead of throwing.
	 */
	public PublicKey getPublicKey(String key) {

		try {
			byte[] decoded;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				decoded = Base64.decode(key.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

			else
				decoded = Base64.decode(key.getBytes("UTF-8"), Base64.DEFAULT);

			X509EncodedKeySpec spee2 = new X509EncodedKeySpec(decoded);
			KeyFactory facto2 = KeyFactory.getInstance("RSA");
			return facto2.generatePublic(spee2);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Receives the verified claims JSON on success and an empty string on each failure path in
	 * onPostExecute.
	 */
	public interface CallBackData {
		public void returnToActivity(String result);
	}

}
