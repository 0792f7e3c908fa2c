package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

    @Test
    public void taskIsSavedAndReadBack() {
        DB db = DB.get(RuntimeEnvironment.getApplication());
        Models.Task t = new Models.Task();
        t.title = "اشتري عيش";
        t.repeatRule = "weekly";
        long id = db.addTask(t);
        Models.Task back = db.task(id);
        assertEquals("اشتري عيش", back.title);
    }
}
