/*
 * Runs mail creation off the main thread. doInBackground builds the mail object from five
 * positional arguments: the first, second, fourth and fifth are taken through toString, and the
 * third is cast to an ArrayList. Any failure, such as fewer than five arguments or a null string
 * argument, is only logged, and the task always returns null.
 */
package utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

public class SendMailTask extends AsyncTask {
    private Context sendMailActivity;
    public SendMailTask(Context content) {
        this.sendMailActivity = content;

    }
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(Object... mApi) {
        try {
            Log.i("SendMailTask", "About to instantiate GMail...");
            GMail gMail = new GMail(mApi[0].toString(),mApi[1].toString(), (ArrayList) mApi[2], mApi[3].toString(), mApi[4].toString());

            Log.i("SendMailTask", "Mail Sent.");
        }
        catch (Exception e) {
            Log.e("SendMailTask", e.getMessage(), e);

        }
        return null;
    }
    @Override
    public void onProgressUpdate(Object... values) { }

    @Override
    public void onPostExecute(Object mApi) { }

}
