/*
 * Typesafe enumeration of two application kinds, each carrying a byte code; fromCode maps a code
 * back to its shared instance, and toString gives each instance a fixed name.
 */
package unnamed;

public final class AppType {

    public final byte getCode() {
        return code;
    }

    private byte code;
    private AppType(byte c) {
        code=c;
    }

    private static AppType webServer =
        new AppType((byte)0);
    public static final AppType mobileMidp2App
        = new AppType((byte)1);

    public final String toString() {
        if (this == webServer) return "WEB_SERVER";
        if (this == mobileMidp2App)
          return "MOBILE_MIDP2_APP";

        return new Byte(code).toString();
    }

    public static AppType fromCode(byte b) {
        if (b == webServer.code) return webServer;
        if (b == mobileMidp2App.code)
          return mobileMidp2App;

        // Any code other than 0 or 1 yields null.
        return null;
    }

}
