/*
 * Answers Retrofit requests without any network access by returning fixed JSON built from string
 * literals, and chooses the body from the request URL's path alone. A request whose path is
 * exactly /indect/structure gets a nested tree: a car park root whose Zones are garages, whose
 * Zones are levels, and some levels hold Zones of individual areas. Every other path gets a flat
 * array of per-level count records. Nothing is stored between calls, so requests can arrive in any
 * order, and the same path always gets the same body.
 */
package com.ixnedor.parking;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Implementing Retrofit's Client interface lets this class be handed to Retrofit in place of an
 * HTTP client; Retrofit then calls execute for each request and converts the returned body itself.
 * The class has no fields, so one instance can serve every request, and concurrent calls share no
 * mutable state.
 */
public class MockParkingApiClient implements Client {
 
    /**
     * Builds the whole response synchronously from the request URL; the method, headers and
     * request body are never read, so a GET and a POST to the same path get identical JSON. The
     * declared IOException comes from the interface signature. No branch here throws it or
     * produces a status other than 200, so callers' failure handling never runs through this
     * client.
     */
    @Override
    public Response execute(Request request) throws IOException {
        // Uri.parse accepts the raw URL string without validating it, and getPath returns only the
        // path part, so the host and query string do not affect which branch runs. For example,
        // any host with /indect/structure?since=1 still gets the structure tree, while
        // /indect/structure/ with a trailing slash does not, because the comparisons below use
        // exact, case-sensitive equals.
        final Uri uri = Uri.parse(request.getUrl());
        // Logs at debug level under the tag MOCK SERVER, with both the full URI and the extracted
        // path, so logcat shows which path each request carried and therefore which branch below
        // answered it.
        Log.d("MOCK SERVER", "fetching uri: " + uri.toString() + " PATH: " + uri.getPath());
 
        if (uri.getPath().equals("/find_your_car/search.json")) {
        }
        // Declared without a value because the if/else below assigns it on both paths; Java's
        // definite-assignment check would reject the return statement if a new branch left it
        // unset.
        String responseString;
        // Only this exact path selects the nested structure. Anything else, including paths meant
        // for unrelated endpoints, falls to the else branch and receives the level-count array.
        if(uri.getPath().equals("/indect/structure")){
        	// Every node carries Name, TotalBays and OccupiedBays, and a node with children adds a
        	// Zones array. Leaf nodes omit Zones rather than sending an empty array, so readers
        	// must treat a missing Zones key as having no children. Totals agree at the top two
        	// tiers: the garages' bays add up as 1474+785+2930+1433+1519+0 = 8141, their occupied
        	// counts sum to 3033, and Garage A's six level entries give 289+11+393+335+16+430 =
        	// 1474. Deeper totals are stated independently; Garage B LEVEL 2 reports 372 bays
        	// while its two zones list 59+49 = 108.
        	responseString =  "{"+
        			"\"Name\":\"Carpark\","+
        			"\"TotalBays\":8141,"+
        			"\"OccupiedBays\":3033,"+
        			"\"Zones\":["+
        			"{"+
        			"\"Name\":\"Garage A\","+
        			"\"TotalBays\":1474,"+
        			"\"OccupiedBays\":661,"+
                    "\"Zones\":["+
                    "{"+
                    "\"Name\":\"LEVEL1\","+
                    "\"TotalBays\":289,"+
                    "\"OccupiedBays\":123,"+
    				"\"Zones\":["+
                    "{"+
                    "\"Name\":\"Garage A_Level 1_Zone 1\","+
                    "\"TotalBays\":164,"+
                    "\"OccupiedBays\":74"+
                    "},"+
                    "{"+
                    "\"Name\":\"Garage A_Level 1_Zone 2\","+
                    "\"TotalBays\":61,"+
                    "\"OccupiedBays\":1"+
                    "},"+
                    "{"+
                    "\"Name\":\"Garage A_Level 1_Zone 3\","+
                    "\"TotalBays\":64,"+
                    "\"OccupiedBays\":48"+
                    "}"+
                    "]"+
                    "},"+
                    "{"+
                    "\"Name\":\"LEVEL 1 ADA\","+
                    "\"TotalBays\":11,"+
                    "\"OccupiedBays\":1"+
                    "},"+
                    "{"+
                    "\"Name\":\"LEVEL2\","+
                    "\"TotalBays\":393,"+
                    "\"OccupiedBays\":220,"+
                    "\"Zones\":["+
                    "{"+
                    "\"Name\":\"Garage A_Level 2_Zone 1\","+
                    "\"TotalBays\":24,"+
                    "\"OccupiedBays\":21"+
                    "},"+
                    "{"+
                    "\"Name\":\"Garage A_Level 2_Zone 2\","+
                    "\"TotalBays\":34,"+
                    "\"OccupiedBays\":34"+
                    "},"+
                    "{"+
                    "\"Name\":\"Garage A_Level 2_Zone 3\","+
                    "\"TotalBays\":59,"+
                    "\"OccupiedBays\":17"+
                    "},"+
                    "{"+
                    "\"Name\":\"Garage A_Level 2_Zone 4\","+
                    "\"TotalBays\":64,"+
                    "\"OccupiedBays\":3"+
                    "},"+
                    "{"+
                    "\"Name\":\"Garage A_Level 2_Zone 5\","+
                    "\"TotalBays\":18,"+
                    "\"OccupiedBays\":1"+
                    "},"+
                    "{"+
                    "\"Name\":\"Garage A_Level 2_Zone 6\","+
                    "\"TotalBays\":191,"+
                    "\"OccupiedBays\":144"+
                    "}"+
                    "]"+
                    "},"+
                    "{"+
                    "\"Name\":\"LEVEL3\","+
                    "\"TotalBays\":335,"+
                    "\"OccupiedBays\":268,"+
                    "\"Zones\":["+
                    "{"+
                    "\"Name\":\"Garage A_Level 3_Zone 1\","+
                    "\"TotalBays\":64,"+
                    "\"OccupiedBays\":55"+
                    "},"+
                    "{"+
                    "\"Name\":\"Garage A_Level 3_Zone 2\","+
                    "\"TotalBays\":71,"+
                    "\"OccupiedBays\":41"+
                    "},"+
                    "{"+
                    "\"Name\":\"Garage A_Level 3_Zone 3\","+
                    "\"TotalBays\":18,"+
                    "\"OccupiedBays\":11"+
                    "},"+
                    "{"+
                    "\"Name\":\"Garage A_Level 3_Zone 4\","+
                    "\"TotalBays\":178,"+
                    "\"OccupiedBays\":160"+
                    "},"+
                    "{"+
                    "\"Name\":\"Police Parking\","+
                    "\"TotalBays\":4,"+
                    "\"OccupiedBays\":1"+
                    "},"+
                    "{"+
                    "\"Name\":\"Employee Parking\","+
                    "\"TotalBays\":0,"+
                    "\"OccupiedBays\":0"+
                    "}"+
                    "]"+
                    "},"+
                    "{"+
                    "\"Name\":\"LEVEL 3 ADA\","+
                    "\"TotalBays\":16,"+
                    "\"OccupiedBays\":4"+
                    "},"+
                    "{"+
                    "\"Name\":\"LEVEL 4\","+
                    "\"TotalBays\":430,"+
                    "\"OccupiedBays\":45"+
                    "}"+
                    "]"+
        			"},"+
        			"{"+
        			"\"Name\":\"Garage B\","+
        			"\"TotalBays\":785,"+
        			"\"OccupiedBays\":285,"+
        			"\"Zones\":["+
                    "{"+
                    "\"Name\":\"LEVEL 1\","+
                    "\"TotalBays\":222,"+
                    "\"OccupiedBays\":112"+
                    "},"+
                    "{"+
                    "\"Name\":\"LEVEL 2\","+
                    "\"TotalBays\":372,"+
                    "\"OccupiedBays\":172,"+
                    "\"Zones\":["+
                    "{"+
                    "\"Name\":\"ZONE 1\","+
                    "\"TotalBays\":59,"+
                    "\"OccupiedBays\":36"+
                    "},"+
                    "{"+
                    "\"Name\":\"ZONE 2\","+
                    "\"TotalBays\":49,"+
                    "\"OccupiedBays\":30"+
                    "}"+
                    "]"+
                    "},"+
                    "{"+
                    "\"Name\":\"LEVEL 3\","+
                    "\"TotalBays\":191,"+
                    "\"OccupiedBays\":1"+
                    "}"+
                    "]"+
                    "},"+
                    "{"+
                    "\"Name\":\"Garage C\","+
                    "\"TotalBays\":2930,"+
                    "\"OccupiedBays\":1305,"+
                    "\"Zones\":";
                    // The first literal stops right after Garage C's "Zones": key, and this
                    // appended literal opens with that key's array bracket, so the two pieces form
                    // valid JSON only when joined. Any edit that moves the split must keep the key
                    // and its array contiguous across it. The appended text covers the rest of
                    // Garage C, then Garage D, Garage E and a TEST garage with a single zero-bay
                    // level, and then closes the root Zones array and the root object. Level names
                    // vary in style, such as LEVEL1, LEVEL 1 and plain 1, so code that matches
                    // levels by name cannot assume one format.
                    responseString +=
                    "["+
                    "{"+
                    "\"Name\":\"LEVEL 1\","+
                    "\"TotalBays\":681,"+
                    "\"OccupiedBays\":418,"+
                    "\"Zones\":"+
                    "[{"+
                    "\"Name\":\"Zone 1\","+
                    "\"TotalBays\":32,"+
                    "\"OccupiedBays\":14"+
                    "},"+
                    "{"+
                    "\"Name\":\"Zone 2\","+
                    "\"TotalBays\":38,"+
                    "\"OccupiedBays\":1"+
                    "},"+
                    "{"+
                    "\"Name\":\"Zone 3\","+
                    "\"TotalBays\":81,"+
                    "\"OccupiedBays\":4"+
                    "},"+
                    "{"+
                    "\"Name\":\"Zone 4\","+
                    "\"TotalBays\":77,"+
                    "\"OccupiedBays\":49"+
                    "},"+
                    "{"+
                    "\"Name\":\"Zone 5\","+
                    "\"TotalBays\":429,"+
                    "\"OccupiedBays\":326"+
                    "},"+
                    "{"+
                    "\"Name\":\"Police Parking\","+
                    "\"TotalBays\":13,"+
                    "\"OccupiedBays\":13"+
                    "},"+
                    "{"+
                    "\"Name\":\"Tesla Parking\","+
                    "\"TotalBays\":11,"+
                    "\"OccupiedBays\":11"+
                    "}"+
                    "]"+
                    "},"+
                    "{"+
                    "\"Name\":\"LEVEL 1 ADA\","+
                    "\"TotalBays\":20,"+
                    "\"OccupiedBays\":8"+
                    "},"+
                    "{"+
                    "\"Name\":\"LEVEL 2\","+
                    "\"TotalBays\":739,"+
                    "\"OccupiedBays\":422,"+
                    "\"Zones\":"+
                    "["+
                    "{"+
                    "\"Name\":\"Zone 1\","+
                    "\"TotalBays\":30,"+
                    "\"OccupiedBays\":2"+
                    "},"+
                    "{"+
                    "\"Name\":\"Zone 2\","+
                    "\"TotalBays\":708,"+
                    "\"OccupiedBays\":419"+
                    "}"+
                    "]"+
                    "},"+
                    "{"+
                    "\"Name\":\"LEVEL 3\","+
                    "\"TotalBays\":727,"+
                    "\"OccupiedBays\":342,"+
                    "\"Zones\":"+
                    "["+
                    "{"+
                    "\"Name\":\"Zone 1\","+
                    "\"TotalBays\":143,"+
                    "\"OccupiedBays\":113"+
                    "},"+
                    "{"+
                    "\"Name\":\"Zone 2\","+
                    "\"TotalBays\":164,"+
                    "\"OccupiedBays\":69"+
                    "},"+
                    "{"+
                    "\"Name\":\"Zone 3\","+
                    "\"TotalBays\":76,"+
                    "\"OccupiedBays\":4"+
                    "},"+
                    "{"+
                    "\"Name\":\"Zone 4\","+
                    "\"TotalBays\":51,"+
                    "\"OccupiedBays\":31"+
                    "},"+
                    "{"+
                    "\"Name\":\"Zone 5\","+
                    "\"TotalBays\":293,"+
                    "\"OccupiedBays\":125"+
                    "},"+
                    "{"+
                    "\"Name\":\"Zone 6\","+
                    "\"TotalBays\":0,"+
                    "\"OccupiedBays\":0"+
                    "}"+
                    "]"+
                    "},"+
                    "{"+
                    "\"Name\":\"LEVEL 3 ADA\","+
                    "\"TotalBays\":14,"+
                    "\"OccupiedBays\":7"+
                    "},"+
                    "{"+
                    "\"Name\":\"LEVEL 4\","+
                    "\"TotalBays\":749,"+
                    "\"OccupiedBays\":108"+
                    "}"+
                    "]"+
        			"},"+
        					"{"+
        	        			"\"Name\":\"Garage D\","+
        	        			"\"TotalBays\":1433,"+
        	        			"\"OccupiedBays\":323,"+
        	        			"\"Zones\":["+
        	        			"{"+
        	                    "\"Name\":\"1\","+
        	                    "\"TotalBays\":201,"+
        	                    "\"OccupiedBays\":107,"+
        	    				"\"Zones\":["+
        	                    "{"+
        	                    "\"Name\":\"D Garage_1 Lvl Zone 1\","+
        	                    "\"TotalBays\":36,"+
        	                    "\"OccupiedBays\":27"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_1 Lvl Zone 2\","+
        	                    "\"TotalBays\":100,"+
        	                    "\"OccupiedBays\":50"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_1 Lvl Zone 3\","+
        	                    "\"TotalBays\":16,"+
        	                    "\"OccupiedBays\":2"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_1 Lvl Zone 4\","+
        	                    "\"TotalBays\":29,"+
        	                    "\"OccupiedBays\":28"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_1 Lvl Zone 5\","+
        	                    "\"TotalBays\":20,"+
        	                    "\"OccupiedBays\":0"+
        	                    "}"+
        	                    "]"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"1 ADA\","+
        	                    "\"TotalBays\":16,"+
        	                    "\"OccupiedBays\":3"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"2\","+
        	                    "\"TotalBays\":316,"+
        	                    "\"OccupiedBays\":65,"+
        	                    "\"Zones\":["+
        	                    "{"+
        	                    "\"Name\":\"D Garage_2 Lvl Zone 1\","+
        	                    "\"TotalBays\":79,"+
        	                    "\"OccupiedBays\":15"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_Lvl2 Zone 2\","+
        	                    "\"TotalBays\":156,"+
        	                    "\"OccupiedBays\":40"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_Lvl2 Zone 3\","+
        	                    "\"TotalBays\":22,"+
        	                    "\"OccupiedBays\":0"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_Lvl2 Zone 4\","+
        	                    "\"TotalBays\":59,"+
        	                    "\"OccupiedBays\":10"+
        	                    "}"+
        	                    "]"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"3\","+
        	                    "\"TotalBays\":284,"+
        	                    "\"OccupiedBays\":129,"+
        	                    "\"Zones\":["+
        	                    "{"+
        	                    "\"Name\":\"D Garage_3 Lvl Zone 1\","+
        	                    "\"TotalBays\":75,"+
        	                    "\"OccupiedBays\":10"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_3 Lvl Zone 4\","+
        	                    "\"TotalBays\":53,"+
        	                    "\"OccupiedBays\":19"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_3 Lvl Zone 2\","+
        	                    "\"TotalBays\":63,"+
        	                    "\"OccupiedBays\":48"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_3 Lvl Zone 3\","+
        	                    "\"TotalBays\":92,"+
        	                    "\"OccupiedBays\":52"+
        	                    "}"+
        	                    "]"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"3 ADA\","+
        	                    "\"TotalBays\":13,"+
        	                    "\"OccupiedBays\":4"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"4\","+
        	                    "\"TotalBays\":286,"+
        	                    "\"OccupiedBays\":15"+
        	                    ","+
        	                    "\"Zones\":"+
        	                    "["+
        	                    "{"+
        	                    "\"Name\":\"D Garage_4 Lvl Zone 1\","+
        	                    "\"TotalBays\":77,"+
        	                    "\"OccupiedBays\":0"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_4 Lvl Zone 2\","+
        	                    "\"TotalBays\":4,"+
        	                    "\"OccupiedBays\":0"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_4 Lvl Zone 3\","+
        	                    "\"TotalBays\":56,"+
        	                    "\"OccupiedBays\":1"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"D Garage_4 Lvl Zone 4\","+
        	                    "\"TotalBays\":149,"+
        	                    "\"OccupiedBays\":14"+
        	                    "}"+
        	                    "]"+
        	                    "},"+
        	                    "{"+
        	                    "\"Name\":\"5\","+
        	                    "\"TotalBays\":317,"+
        	                    "\"OccupiedBays\":0"+
        	                    "}"+
        	                    "]"+
        				"},"+
        							"{"+
        	        	        			"\"Name\":\"Garage E\","+
        	        	        			"\"TotalBays\":1519,"+
        	        	        			"\"OccupiedBays\":459,"+
        	        	        			"\"Zones\":["+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL1\","+
        	        	                    "\"TotalBays\":169,"+
        	        	                    "\"OccupiedBays\":117,"+
        	        	    				"\"Zones\":["+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 1_Zone 1\","+
        	        	                    "\"TotalBays\":100,"+
        	        	                    "\"OccupiedBays\":61"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 1_Zone 2\","+
        	        	                    "\"TotalBays\":69,"+
        	        	                    "\"OccupiedBays\":56"+
        	        	                    "}"+
        	        	                    "]"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL 1 ADA\","+
        	        	                    "\"TotalBays\":6,"+
        	        	                    "\"OccupiedBays\":5"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL2\","+
        	        	                    "\"TotalBays\":181,"+
        	        	                    "\"OccupiedBays\":98,"+
        	        	                    "\"Zones\":["+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 2_Zone 1\","+
        	        	                    "\"TotalBays\":0,"+
        	        	                    "\"OccupiedBays\":0"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 2_Zone 2\","+
        	        	                    "\"TotalBays\":101,"+
        	        	                    "\"OccupiedBays\":71"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 2_Zone 3\","+
        	        	                    "\"TotalBays\":15,"+
        	        	                    "\"OccupiedBays\":13"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"Car Wash Parking\","+
        	        	                    "\"TotalBays\":22,"+
        	        	                    "\"OccupiedBays\":3"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"Valet Parking\","+
        	        	                    "\"TotalBays\":43,"+
        	        	                    "\"OccupiedBays\":11"+
        	        	                    "}"+
        	        	                    "]"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL 2 ADA\","+
        	        	                    "\"TotalBays\":6,"+
        	        	                    "\"OccupiedBays\":2"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL3\","+
        	        	                    "\"TotalBays\":215,"+
        	        	                    "\"OccupiedBays\":76,"+
        	        	                    "\"Zones\":["+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 3_Zone 1\","+
        	        	                    "\"TotalBays\":172,"+
        	        	                    "\"OccupiedBays\":68"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage A_Lvl 3_Zone 2\","+
        	        	                    "\"TotalBays\":38,"+
        	        	                    "\"OccupiedBays\":7"+
        	        	                    "}"+
        	        	                    "]"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL 3 ADA\","+
        	        	                    "\"TotalBays\":3,"+
        	        	                    "\"OccupiedBays\":0"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL4\","+
        	        	                    "\"TotalBays\":226,"+
        	        	                    "\"OccupiedBays\":100,"+
        	        	                    "\"Zones\":["+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 4_Zone 1\","+
        	        	                    "\"TotalBays\":50,"+
        	        	                    "\"OccupiedBays\":24"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 4_Zone 2\","+
        	        	                    "\"TotalBays\":93,"+
        	        	                    "\"OccupiedBays\":39"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 4_Zone 3\","+
        	        	                    "\"TotalBays\":83,"+
        	        	                    "\"OccupiedBays\":37"+
        	        	                    "}"+
        	        	                    "]"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL 4 ADA\","+
        	        	                    "\"TotalBays\":3,"+
        	        	                    "\"OccupiedBays\":2"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL5\","+
        	        	                    "\"TotalBays\":230,"+
        	        	                    "\"OccupiedBays\":31,"+
        	        	                    "\"Zones\":["+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 5_Zone 1\","+
        	        	                    "\"TotalBays\":51,"+
        	        	                    "\"OccupiedBays\":16"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 5_Zone 2\","+
        	        	                    "\"TotalBays\":94,"+
        	        	                    "\"OccupiedBays\":11"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 5_Zone 3\","+
        	        	                    "\"TotalBays\":85,"+
        	        	                    "\"OccupiedBays\":4"+
        	        	                    "}"+
        	        	                    "]"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL 5 ADA\","+
        	        	                    "\"TotalBays\":3,"+
        	        	                    "\"OccupiedBays\":1"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL6\","+
        	        	                    "\"TotalBays\":232,"+
        	        	                    "\"OccupiedBays\":26,"+
        	        	                    "\"Zones\":["+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 6_Zone 2\","+
        	        	                    "\"TotalBays\":97,"+
        	        	                    "\"OccupiedBays\":21"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 6_Zone 3\","+
        	        	                    "\"TotalBays\":85,"+
        	        	                    "\"OccupiedBays\":2"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"Garage E_Lvl 6_Zone 1\","+
        	        	                    "\"TotalBays\":50,"+
        	        	                    "\"OccupiedBays\":3"+
        	        	                    "}"+
        	        	                    "]"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL 6 ADA\","+
        	        	                    "\"TotalBays\":3,"+
        	        	                    "\"OccupiedBays\":1"+
        	        	                    "},"+
        	        	                    "{"+
        	        	                    "\"Name\":\"LEVEL7\","+
        	        	                    "\"TotalBays\":242,"+
        	        	                    "\"OccupiedBays\":0"+
        	        	                    "}"+
        	        	                    "]"+
        	        				"},"+
        	        				"{\"Name\":\"TEST\",\"TotalBays\":0,\"OccupiedBays\":0,\"Zones\":["+
        	        				"{\"Name\":\"TEST Level \",\"TotalBays\":0,\"OccupiedBays\":0}"+
        	        				"]}"+
        	        				"]"+
        			"}";
        } else {
            // Each element pairs a numeric id and a name with a counts object holding available,
            // occupied, out_of_service, reserved, total, vacant and a timestamp string. In every
            // entry total equals occupied plus vacant; the first gives 140 + 187 = 327, and
            // available is reported on its own, as 151 there. Elements are not in id order (2, 3,
            // 5, 4, 6 and so on), and every name begins with WSP1 or WSP2. Names are kept
            // verbatim, including a trailing space on the WSP1 surface lot. Two lots report
            // all-zero counts with a minimum-value timestamp.
            responseString =
            		"[" +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":151," +
            		"\"occupied\":140," +
            		"\"out_of_service\":82," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"2015-03-12T15:26:35.7350000-07:00\"," +
            		"\"total\":327," +
            		"\"vacant\":187" +
            		"}," +
            		"\"id\":2," +
            		"\"name\":\"WSP1 Level 1\"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":144," +
            		"\"occupied\":56," +
            		"\"out_of_service\":23," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"2015-03-12T15:26:42.8440000-07:00\"," +
            		"\"total\":220," +
            		"\"vacant\":164" +
            		"}," +
            		"\"id\":3," +
            		"\"name\":\"WSP1 Level 2\"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":243," +
            		"\"occupied\":40," +
            		"\"out_of_service\":39," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"2015-03-12T15:25:56.3770000-07:00\"," +
            		"\"total\":319," +
            		"\"vacant\":279" +
            		"}," +
            		"\"id\":5," +
            		"\"name\":\"WSP1 Level 3\"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":174," +
            		"\"occupied\":56," +
            		"\"out_of_service\":84," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"2015-03-12T15:25:49.5513125-07:00\"," +
            		"\"total\":303," +
            		"\"vacant\":247" +
            		"}," +
            		"\"id\":4," +
            		"\"name\":\"WSP1 Level 4\"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":392," +
            		"\"occupied\":0," +
            		"\"out_of_service\":0," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"2015-03-12T15:26:24.0669375-07:00\"," +
            		"\"total\":392," +
            		"\"vacant\":392" +
            		"}," +
            		"\"id\":6," +
            		"\"name\":\"WSP1 Level 5\"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":360," +
            		"\"occupied\":0," +
            		"\"out_of_service\":0," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"2015-03-12T00:00:09.4653750-07:00\"," +
            		"\"total\":360," +
            		"\"vacant\":360" +
            		"}," +
            		"\"id\":15," +
            		"\"name\":\"WSP1 Rooftop\"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":31," +
            		"\"occupied\":36," +
            		"\"out_of_service\":7," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"2015-03-12T15:26:33.4575625-07:00\"," +
            		"\"total\":72," +
            		"\"vacant\":36" +
            		"}," +
            		"\"id\":14," +
            		"\"name\":\"WSP1 Surface Lot \"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":0," +
            		"\"occupied\":0," +
            		"\"out_of_service\":0," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"0001-01-01T00:00:00.0000000+00:00\"," +
            		"\"total\":0," +
            		"\"vacant\":0" +
            		"}," +
            		"\"id\":8," +
            		"\"name\":\"WSP1 Valet Garage\"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":7," +
            		"\"occupied\":47," +
            		"\"out_of_service\":16," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"2015-03-12T15:25:18.9500000-07:00\"," +
            		"\"total\":65," +
            		"\"vacant\":18" +
            		"}," +
            		"\"id\":1," +
            		"\"name\":\"WSP2 Level 1\"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":133," +
            		"\"occupied\":96," +
            		"\"out_of_service\":8," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"2015-03-12T15:25:10.5820000-07:00\"," +
            		"\"total\":237," +
            		"\"vacant\":141" +
            		"}," +
            		"\"id\":9," +
            		"\"name\":\"WSP2 Level 2\"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":214," +
            		"\"occupied\":14," +
            		"\"out_of_service\":6," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"2015-03-12T15:07:55.1790000-07:00\"," +
            		"\"total\":234," +
            		"\"vacant\":220" +
            		"}," +
            		"\"id\":11," +
            		"\"name\":\"WSP2 Level 3\"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":196," +
            		"\"occupied\":22," +
            		"\"out_of_service\":13," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"2015-03-12T14:50:02.3160000-07:00\"," +
            		"\"total\":231," +
            		"\"vacant\":209" +
            		"}," +
            		"\"id\":10," +
            		"\"name\":\"WSP2 Level 4\"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":204," +
            		"\"occupied\":19," +
            		"\"out_of_service\":0," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"2015-03-12T15:26:06.6510000-07:00\"," +
            		"\"total\":223," +
            		"\"vacant\":204" +
            		"}," +
            		"\"id\":12," +
            		"\"name\":\"WSP2 Level 5\"" +
            		"}," +
            		"{" +
            		"\"counts\":{" +
            		"\"available\":0," +
            		"\"occupied\":0," +
            		"\"out_of_service\":0," +
            		"\"reserved\":0," +
            		"\"timestamp\":\"0001-01-01T00:00:00.0000000+00:00\"," +
            		"\"total\":0," +
            		"\"vacant\":0" +
            		"}," +
            		"\"id\":7," +
            		"\"name\":\"WSP2 Surface Lot\"" +
            		"}" +
            		"]";
        }
        // Every path ends here with status 200, the reason text nothing and an empty header list,
        // so callers see success whatever path they asked for. The body is wrapped as
        // application/json bytes from getBytes(), which uses the platform default charset; all the
        // literals above are plain ASCII, so the bytes come out the same under any common default
        // encoding.
        return new Response(request.getUrl(), 200, "nothing", Collections.EMPTY_LIST,
                    new TypedByteArray("application/json", responseString.getBytes()));
    }
}
