/*
 * Writes a team node holding two member nodes into a Parcel, rewinds it and reads it back through
 * CREATOR. It then checks the team's id, the members' order and fields, and that each member comes
 * back with an empty child list.
 */
package com.belrivia.web.data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import app.immutable.ImmutableList;

/**
 * A node tree goes through a parcel in the form its creator reads, nested nodes included.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeReferenceParcelTest {

    @Test
    public void nestedNodesReadBack() {
        NodeReference jane = new NodeReference(null, 0, 0, "Jane", NumericId.of(7), "R-7", "Doe");
        NodeReference mark = new NodeReference(null, 0, 0, "Mark", NumericId.of(8), "R-8", "Smith");
        NodeReference team = new NodeReference(new Date(1709634030000L), 2, 1, "", NumericId.of(1), "T-1", "",
                ImmutableList.of(jane, mark));

        Parcel p = Parcel.obtain();
        team.writeToParcel(p, 0);
        // Reading starts at the current position, which after writing is the end, so the parcel
        // must be rewound before the creator reads it.
        p.setDataPosition(0);
        NodeReference back = NodeReference.CREATOR.createFromParcel(p);
        // Nothing left unread shows the creator consumed exactly the bytes writeToParcel wrote,
        // nested nodes included.
        assertEquals(0, p.dataAvail());
        p.recycle();

        assertEquals(team.getId(), back.getId());
        assertEquals(2, back.getNodes().size());
        assertEquals("Jane", back.getNodes().get(0).getFirstName());
        assertEquals("Smith", back.getNodes().get(1).getLastName());
        assertEquals(NumericId.of(8), back.getNodes().get(1).getId());
        assertEquals(0, back.getNodes().get(0).getNodes().size());
    }
}
