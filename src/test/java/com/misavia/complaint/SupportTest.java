package com.misavia.complaint;

import static com.misavia.ezetap.ServicesTestSupport.dialogText;
import static com.misavia.ezetap.ServicesTestSupport.find;
import static com.misavia.ezetap.ServicesTestSupport.login;
import static com.misavia.ezetap.ServicesTestSupport.select;
import static com.misavia.mobileapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.ReprintActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import utility.RetailerInfo;

@RunWith(AppTestRunner.class)
public class SupportTest {
    private final Context app = ApplicationProvider.getApplicationContext();

    private Intent menu(Class<?> screen, String code) throws Exception {
        return new Intent(app, screen).putExtra("api_details", find(login(app), code).getString("api_details"));
    }

    @Test
    public void callBackRequestNeedsAServiceAndAQuery() throws Exception {
        RequestCallActivity screen = Robolectric.buildActivity(RequestCallActivity.class, menu(RequestCallActivity.class, "request-call")).setup().get();
        Spinner service = screen.findViewById(R.id.spnSelectService);
        idleUntil(() -> service.getCount() > 1, 10000);
        screen.findViewById(R.id.tvSubmit).performClick();
        assertEquals(app.getString(R.string.please_select_service), ShadowToast.getTextOfLatestToast());
        select(service, "Card Sale");
        screen.findViewById(R.id.tvSubmit).performClick();
        assertEquals(app.getString(R.string.enter_your_query), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etQuery)).setText("Please call me about the card reader rent");
        screen.findViewById(R.id.tvSubmit).performClick();
        idleUntil(() -> dialogText().matches("Ticket TKT\\d+ is raised.*"), 10000);
    }

    @Test
    public void myComplaintsListsTheRetailersTickets() throws Exception {
        MyComplaintsActivity screen = Robolectric.buildActivity(MyComplaintsActivity.class, menu(MyComplaintsActivity.class, "complain-view")).setup().get();
        RecyclerView list = screen.findViewById(R.id.reclistView);
        idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        TextView remark = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.assigneeremark);
        assertTrue(remark.getText().toString().contains("Refund of Rs 2000 sent to the card"));
    }

    @Test
    public void reprintShowsTheLastTransaction() throws Exception {
        login(app);
        ReprintActivity screen = Robolectric.buildActivity(ReprintActivity.class).setup().get();
        String transNo = ((TextView) screen.findViewById(R.id.txtreprinttransno)).getText().toString();
        assertTrue(transNo, transNo.matches("TXN\\d+"));
        assertEquals(transNo, new RetailerInfo().getLastTransNo(app));
        assertTrue(((TextView) screen.findViewById(R.id.txtreprintdate)).getText().toString().matches("\\d\\d-\\d\\d-\\d{4}"));

        new RetailerInfo().setMachine_id(app, "MPOS999999");
        ReprintActivity other = Robolectric.buildActivity(ReprintActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This terminal is not registered", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }
}
