/*
 * Runs the concert JSON parser over the stub seat file and walks it level by level, from concert
 * info to dates, zones, rows and seats. Each level's parser takes the jsonArray held by the entry
 * above it, so the calls must go down in that order. Labels map to data carrying an index, and the
 * key maps turn an index back into its label.
 */
package com.brirafen.monstax.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConcertJsonParserTest {
    @Test
    public void theSeatFileParsesIntoConcertDateZoneRowAndSeatTables() throws Exception {
        // The path is resolved against the working directory, so the test must run from the
        // project root.
        JSONObject seats = new JSONObject(Files.readString(Path.of("stubs/backend-data/seats.json")));
        ConcertJsonParser parser = new ConcertJsonParser();

        ConcertJsonParser.ConcertInfoData info = parser.concertInfoParser(seats);
        assertTrue(info.deployed);
        assertEquals("1.0", info.id);
        assertEquals("Test Concert", info.name);

        ConcertJsonParser.ConcertDateData dates = parser.concertDateParser(seats);
        // Comparing against a List fixes the order, so the check also needs the map to iterate
        // dates in file order.
        assertEquals(List.of("2020-01-01", "2030-06-15"), List.copyOf(dates.date.keySet()));
        assertEquals(Integer.valueOf(2), dates.date.get("2030-06-15"));

        ConcertJsonParser.SectionZoneData zones = parser.concertSectionZoneParser(seats);
        assertEquals(List.of("A", "B"), List.copyOf(zones.zoneIndex.keySet()));
        // The key map runs backwards, from zone index 2 to its label "B".
        assertEquals("B", zones.zoneKeyMap.get(2));
        ConcertJsonParser.ZoneData zoneA = zones.zoneIndex.get("A");
        assertEquals(1, zoneA.index);
        assertTrue(zoneA.defaultData.startsWith("50,51,52,"));

        // Rows are parsed from the zone's own array, not from the whole file.
        ConcertJsonParser.SectionRowData rows = parser.concertSectionRowParser(zoneA.jsonArray);
        assertEquals(List.of("1", "2"), List.copyOf(rows.rowIndex.keySet()));
        assertEquals("2", rows.rowKeyMap.get(2));

        ConcertJsonParser.SectionSeatData seatsOfRow1 = parser.concertSectionSeatParser(rows.rowIndex.get("1").jsonArray);
        assertEquals(List.of("1", "2", "3"), List.copyOf(seatsOfRow1.seatData.keySet()));
        assertEquals(3, seatsOfRow1.seatData.get("3").index);
        assertEquals("3", seatsOfRow1.seatKeyMap.get(3));
        assertTrue(seatsOfRow1.seatData.get("1").data.startsWith("1,2,3,"));
        // A seat whose data is "0" keeps that value in the parser and is not filled in here.
        assertEquals("0", seatsOfRow1.seatData.get("2").data);
    }
}
