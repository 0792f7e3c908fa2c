package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;

import org.junit.Test;

public class DbTest extends AppTest {

    @Test
    public void taskIsSavedAndReadBack() {
        DB db = DB.get(app);
        Models.Task t = new Models.Task();
        t.title = "اشتري عيش";
        t.repeatRule = "weekly";
        long id = db.addTask(t);
        Models.Task back = db.task(id);
        assertEquals("اشتري عيش", back.title);
    }
}
