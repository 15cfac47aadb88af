package com.gartador.doctor.app.patient;

import android.content.Intent;
import com.gartador.doctor.AppDriver;
import com.gartador.doctor.PhoneContacts;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.patient.addpatient.AddPatientByContactActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ServerRunner.class)
public class ScratchTest {
    @Test
    public void run() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        PhoneContacts.add("王小明", "139-1111 2222");
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(android.provider.ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "display_name"}, null, null, null);
        System.out.println("cursor " + c + " " + (c == null ? -1 : c.getCount()));
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), AddPatientByContactActivity.class));
        app.wait(500);
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) app.view("contact_list");
        System.out.println("items " + rv.getAdapter().getItemCount() + " h=" + rv.getHeight());
        System.out.println(app.texts());
    }
}
