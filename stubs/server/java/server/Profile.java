// Stand-in for the mall's content server: the e-mail sign-up of the app's profile
// (UserManagement/CreateEndUser.aspx, UserManagement/UpdateUserProfile.aspx).
package server;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * End users are kept in the EndUsers table of service.tbl, one per device (Smpk-DeviceUniqueId):
 * CreateEndUser answers the new user's UUID as plain text, UpdateUserProfile changes that user.
 */
public final class Profile {

    private Profile() {
    }

    static void register(Server s) {
        // data=<CreateAccount><Personal firstName lastName/><EmailList><Email address/></EmailList></CreateAccount>
        s.route("UserManagement/CreateEndUser.aspx", r -> {
            Element doc = data(r);
            Map<String, String> user = Content.row(r);
            user.put("EndUserUUID", UUID.randomUUID().toString());
            user.put("FirstName", ((Element) doc.getElementsByTagName("Personal").item(0)).getAttribute("firstName"));
            user.put("LastName", ((Element) doc.getElementsByTagName("Personal").item(0)).getAttribute("lastName"));
            user.put("Email", email(doc, "address"));
            s.store.add("service", "EndUsers", user);
            return Server.Reply.of("text/plain", user.get("EndUserUUID").getBytes("UTF-8"));
        });
        // data=<Profile><Personal firstName last/><EmailList><Email email/></EmailList></Profile>
        s.route("UserManagement/UpdateUserProfile.aspx", r -> {
            Element doc = data(r);
            Map<String, String> user = s.store.first("service", "EndUsers", Map.of(), "Device", r.header("Smpk-DeviceUniqueId"));
            if (user == null) {
                throw new Server.Fail("11", "Unknown user.");
            }
            String email = email(doc, "email");
            synchronized (s.store) {
                user.put("FirstName", ((Element) doc.getElementsByTagName("Personal").item(0)).getAttribute("firstName"));
                user.put("LastName", ((Element) doc.getElementsByTagName("Personal").item(0)).getAttribute("last"));
                user.put("Email", email);
            }
            return Server.Reply.status(200);
        });
    }

    private static Element data(Server.Req r) throws Exception {
        if (r.param("data") == null) {
            throw new Server.Fail("10", "No data.");
        }
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(r.param("data").getBytes("UTF-8"))).getDocumentElement();
    }

    /** The first e-mail of the list; a value that is no address is refused. */
    private static String email(Element doc, String attribute) {
        String email = ((Element) doc.getElementsByTagName("Email").item(0)).getAttribute(attribute);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Server.Fail("12", "Please enter a valid e-mail address.");
        }
        return email;
    }
}
