package com.fenbevio;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import com.fenbevio.list.List;
import com.fenbevio.podersdorf.R;

import org.junit.Test;

public class SmokeTest extends GuideTest {
    @Test
    public void mainMenu() throws Exception {
        List list = start(typeIntent("category", "en?os=android"));
        assertEquals("Kreuzlingen", ((TextView) list.findViewById(R.id.textViewTitleBar)).getText().toString());
        ListView listView = list.findViewById(R.id.listView);
        assertEquals(10, listView.getAdapter().getCount());
    }
}
