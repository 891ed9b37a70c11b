package LanveZo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class Asn1TimeValue extends Asn1Value {

  String timeText = "";

  /**
   * Creates a time value with empty text; refresh() sets it to the current time.
   * Tag 23 is UTCTime, tag 24 is GeneralizedTime.
   */
  public Asn1TimeValue() {
    tag = 23;
    setConstructed(false);
  }

  /**
   * Updates this value to represent the current time.
   */
  public void refresh() {
    String asn1time = Asn1TimeValue.formatUtcTime();

    this.timeText = asn1time;

    // Twelve digits plus "Z" give 13 characters for UTCTime; the four-digit-year form has 15.
    if (asn1time.length() == 13) {
      // UTC time with short date part.
      tag = 23;
    } else {
      // generalized time with four-digit year.
      tag = 24;
    }
  }

  private static String formatUtcTime() {
    DateFormat df = new SimpleDateFormat("yyMMddHHmmss");

    df.setTimeZone(TimeZone.getTimeZone("GMT"));

    String utcTime = df.format(new Date()) + "Z";

    df = new SimpleDateFormat("yyyyMMddHHmmss");
    df.setTimeZone(TimeZone.getTimeZone("GMT"));

    String generalizedTime = df.format(new Date()) + "Z";

    // Years before 2050 use the two-digit-year UTCTime form; from 2050 on the four-digit form is
    // returned. The string compare works because both operands are four digits.
    if (generalizedTime.substring(0, 4).compareTo("2050") < 0) {
      // return short form
      return utcTime;
    }

    return generalizedTime;
  }

  @Override
  public void encode(Asn1Writer out) throws ArchiveException {
    out.writeValue(ConvertUtil.stringToBytes(timeText), this.tag);
  }

  @Override
  protected void decode() {
    timeText = ConvertUtil.bytesToString(rawValue);
    // Keeps the tag read from input, so re-encoding writes the same time type.
    this.tag = decodedTag;
  }
}
