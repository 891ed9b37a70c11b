package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.HexFormat;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

class Asn1TimeValueTest {
    private static final HexFormat HEX = HexFormat.of();

    private static byte[] encode(Asn1TimeValue v) {
        Asn1Writer w = new Asn1Writer();
        v.encode(w);
        return w.toByteArray();
    }

    @Test
    void refreshGivesCurrentUtcTimeAsDer() throws Exception {
        Asn1TimeValue v = new Asn1TimeValue();
        v.refresh();
        byte[] der = encode(v);
        assertEquals("170d", HEX.formatHex(der, 0, 2));
        String text = new String(der, 2, 13, "US-ASCII");
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(Math.abs(f.parse(text).getTime() - System.currentTimeMillis()) < 5000, text);
    }

    // openssl asn1parse shows UTCTIME :491231235959Z and GENERALIZEDTIME :20500101000000Z
    @Test
    void decodesAndReencodesBothTimeTypes() {
        for (String hex : new String[] {"170d3439313233313233353935395a", "180f32303530303130313030303030305a"}) {
            Asn1TimeValue v = new Asn1TimeValue();
            assertEquals(hex.length() / 2, v.decode(HEX.parseHex(hex + "ff"), 0));
            assertEquals(hex, HEX.formatHex(encode(v)));
        }
        byte[] longForm = new byte[3 + 200];
        longForm[0] = 0x18;
        longForm[1] = (byte) 0x81;
        longForm[2] = (byte) 200;
        Asn1TimeValue v = new Asn1TimeValue();
        v.decode(longForm, 0);
        assertArrayEquals(longForm, encode(v));
        assertEquals(105, assertThrows(ArchiveException.class, () -> v.decode(new byte[] {0x17, 5, 1}, 0)).getCode());
    }
}
