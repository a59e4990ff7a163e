/*
 * Sends one signed POST in the background and hands the verified reply to a callback, keyed by a
 * tag. execute must get the URL, user name and password in that order: the request map, with two
 * version fields added, becomes RS256-signed JWT claims posted as {"token": ...}, along with a
 * header derived from the credentials and the current date. onPostExecute checks the signature on
 * the reply token with the public key, turns the claims into JSON and passes them on, or passes an
 * empty string after a toast when the reply is flagged as an error or cannot be handled.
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

import io.jsonwebtoken.Jwt;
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

public class AepsServerRequest extends AsyncTask<String, Void, String>
{
	private ProgressDialog ringProgressDialog;
	/**
	 * Held by reference, so the version entries added in doInBackground also appear in the
	 * caller's map.
	 */
	private HashMap<String,Object> data;
	private CallBackData callback;
	private Context context;
	private String TAG;
	/**
	 * Base64 key strings: the private one signs outgoing claims, the public one checks reply
	 * tokens.
	 */
	private String aeps_jwt_private_key,aeps_jwt_public_key;

	public AepsServerRequest(HashMap<String,Object> requestData, CallBackData callback, Context context,
                             String aeps_jwt_private_key, String aeps_jwt_public_key, String tag) {
		this.data = requestData;
		this.callback = callback;
		this.context = context;
		this.TAG = tag;
		this.aeps_jwt_private_key = aeps_jwt_private_key;
		this.aeps_jwt_public_key = aeps_jwt_public_key;
		if (!CommonFunction.isNetworkConnected(this.context)) {
			return;
		}
	}


	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Created before the network call and dismissed at the start of onPostExecute.
		ringProgressDialog = CommonFunction.getProgressDialog(context);
	}

	@Override
	protected String doInBackground(String... args)
	{
		StringBuilder sb = new StringBuilder();
		HttpURLConnection con=null;
		try
		{
			Log.d(TAG,"Request URL: " + args[0]);
			URL url=new URL(args[0]);
			String username = args[1];
			String password = args[2];
			con=(HttpURLConnection)url.openConnection();
			con.setRequestProperty("Content-Type", "application/json");
			con.setRequestProperty("Accept", "application/json");
			// The header is the MD5 of the password, then the MD5 of today's yyyyMMdd date, then
			// the Base64 of the user name, so it changes each day.
			String token = CommonFunction.newMd5( password ) +CommonFunction.newMd5( CommonFunction.getCurrentyyyyMMddDate() )+ Base64Encoding.encodeBase64(username).trim();
			con.setRequestProperty("token", token.trim());
			con.setConnectTimeout(15000);
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			OutputStream os=con.getOutputStream();
			BufferedWriter writer=null;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
				writer=new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
			}else{
				writer=new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			}

			// A key that cannot be parsed throws IllegalStateException here, which the catch below
			// turns into an "Ex002" result string.
			PrivateKey privateKey=getPrivateKey(aeps_jwt_private_key);

			data.put("version_code",466);
			data.put("version_name","4.66.9");
			String token1 = Jwts.builder()
					.setClaims(data)
					.signWith(SignatureAlgorithm.RS256, privateKey)
					.compact();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("token",token1);
			Log.e("Request Token: ",token1);
			writer.write(jsonObj.toString());
			writer.flush();
			writer.close();
			os.close();
			int responseCode=con.getResponseCode();
			Log.d(TAG,"responseCode " + responseCode);
			if (responseCode==HttpURLConnection.HTTP_OK)
			{
				BufferedReader br =new BufferedReader(new InputStreamReader(con.getInputStream()));
				String line;
				while ((line = br.readLine()) != null)
				{
					sb.append(line);
				}
				br.close();
			}
			else
			{
				// A non-200 reply becomes text such as "500: Internal Server Error", which is not
				// JSON, so onPostExecute ends in its catch branch.
				sb.setLength(0);
				sb.append(con.getResponseCode());
				sb.append(": ");
				sb.append(con.getResponseMessage());

			}

			Log.d("JWT API Response: ", sb.toString());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();

			// The result string is "Ex002: ", the exception's cause and its message, which
			// likewise fails JSON parsing later.
			sb.setLength(0);
			sb.append("Ex002: ");
			sb.append(ex.getCause());
			sb.append(": ");
			sb.append(ex.getMessage());
		}
		finally
		{
			if (con != null) {
				con.disconnect();
			}
		}
		return sb.toString();
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		System.out.println("result   " + result);

		try
		{
			ringProgressDialog.dismiss();
			Log.e("AEPS JWT Result", "Result: " + result);
			JSONObject jsonObject = new JSONObject(result.trim());
			// Only replies carrying an "error" field are verified and passed on; any other JSON
			// reply gets the improper-response toast.
			if(jsonObject.has("error")){
				String token=jsonObject.getString("token");
				Log.e("Response Token: ",token);
				PublicKey publicKey=getPublicKey(aeps_jwt_public_key);
				Jwt jws=Jwts.parser()
						.setSigningKey(publicKey)
						.parseClaimsJws(token);
				Object claims=jws.getBody();
				Gson gson=new Gson();
				String jsonClaim=gson.toJson(claims);
				// When the error flag is true, the claims' "msg" is shown and the callback gets an
				// empty string instead of the claims.
				if(jsonObject.getBoolean("error")){
					JSONObject jsonObjResp = new JSONObject(jsonClaim);
					String displayMsg = jsonObjResp.getString("msg");

					Toast toast = Toast.makeText(context,displayMsg,Toast.LENGTH_SHORT);
					toast.show();
					callback.returnToActivity(TAG, "");
				}else {
					callback.returnToActivity(TAG, jsonClaim);
				}
			}else{
				Toast toast = Toast.makeText(context,context.getResources().getString(R.string.improper_response),Toast.LENGTH_SHORT);
				toast.show();
				callback.returnToActivity(TAG, "");
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast toast = Toast.makeText(context,context.getResources().getString(R.string.ezetap_err_data_not_received),Toast.LENGTH_SHORT);
			toast.show();
			callback.returnToActivity(TAG, "");
		}
	}

	/**
	 * Decodes a Base64 PKCS#8 RSA private key and wraps any failure in IllegalStateException.
	 */
	private PrivateKey getPrivateKey(String base64PrivateKey) {
		PrivateKey privateKey = null;
		try {
			byte[] keyBytes=null;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
				keyBytes=Base64.decode(base64PrivateKey.getBytes(StandardCharsets.UTF_8),Base64.DEFAULT);
			}else{
				keyBytes=Base64.decode(base64PrivateKey.getBytes("UTF-8"),Base64.DEFAULT);
			}

			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			privateKey = keyFactory.generatePrivate(keySpec);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Invalid private key", e);
		}
		return privateKey;
	}
	/**
	 * Decodes a Base64 X.509 RSA public key; unlike getPrivateKey it logs a failure and returns
	 * null.
	 */
	private PublicKey getPublicKey(String base64PublicKey){
		PublicKey publicKey = null;
		try{
			byte[] keyBytes=null;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
				keyBytes=Base64.decode(base64PublicKey.getBytes(StandardCharsets.UTF_8),Base64.DEFAULT);
			}else{
				keyBytes=Base64.decode(base64PublicKey.getBytes("UTF-8"),Base64.DEFAULT);
			}
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			publicKey = keyFactory.generatePublic(keySpec);
			return publicKey;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return publicKey;
	}

	/**
	 * Receives the reply claims as JSON text, or an empty string on any failure, together with the
	 * tag given to the constructor.
	 */
	public interface CallBackData
	{
		void returnToActivity(String ans, String TAG);
	}

}
