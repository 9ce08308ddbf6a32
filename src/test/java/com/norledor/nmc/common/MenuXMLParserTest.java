package com.norledor.nmc.common;

import static org.junit.Assert.*;

import com.norledor.nmc.entities.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * The home menu as HomeFragment reads it: the shipped asset through a SAX reader and MenuXMLParser.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuXMLParserTest {

    @Test
    public void readsEveryMenuOfTheAsset() throws Exception {
        XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        MenuXMLParser menuXMLParser = new MenuXMLParser();
        xr.setContentHandler(menuXMLParser);
        xr.parse(new InputSource(RuntimeEnvironment.getApplication().getAssets().open("xml_menus.xml")));

        List<MenuItem> menus = menuXMLParser.getMenuList();
        assertEquals(19, menus.size());
        MenuItem first = menus.get(0);
        assertEquals(1, first.Id);
        assertFalse(first.Title.isEmpty());
        assertFalse(first.TitleInMarathi.isEmpty());
        assertTrue(first.CategoryId > 0);
        int[] routed = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 16, 17, 18, 38, 41, 42, 43, 44};
        for (int i = 0; i < routed.length; i++) {
            assertEquals(routed[i], menus.get(i).Id);
        }
    }
}
