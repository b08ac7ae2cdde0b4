// Stand-in for the content server's Facebook feed call (GetFacebookForProperty.aspx): the property's
// posts from facebook.tbl as the SQLite file the app stores and shows in its Facebook table rows.
package server;

final class Facebook {

    private Facebook() {
    }

    static void register(Server s) {
        s.route("GetFacebookForProperty.aspx", r -> Content.db(s, "facebook", Content.filter(r, "0")));
    }
}
