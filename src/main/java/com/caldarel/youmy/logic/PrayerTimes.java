/*
 * Computes one day's prayer times as decimal local hours. compute takes date, position, time-zone
 * offset and a Method, derives solar declination and equation of time via sunPosition, and fixes
 * dhuhr at solar noon. It then offsets the other times by hourAngle or by fixed minutes. Times
 * that cannot occur at that latitude come back as NaN, which hhmm shows as "--:--".
 */
package com.caldarel.youmy.logic;

/**
 * حاسبة مواقيت الصلاة.
 * صِرفة Java بلا إطار أندرويد، لتُختبر على JVM. الأوقات بالتوقيت المحلي (ساعة عشرية).
 */
public final class PrayerTimes {

  /** طريقة حساب: زوايا الفجر/العشاء + دقائق المغرب + عامل العصر. */
  public static final class Method {
    public final String id, name;
    public final double fajrAngle, ishaAngle, ishaMinutes, maghribMinutes;
    public final int asrFactor;

    public Method(String id, String name, double fajrAngle, double ishaAngle, double ishaMinutes,
        double maghribMinutes, int asrFactor) {
      this.id = id;
      this.name = name;
      this.fajrAngle = fajrAngle;
      this.ishaAngle = ishaAngle;
      this.ishaMinutes = ishaMinutes;
      this.maghribMinutes = maghribMinutes;
      this.asrFactor = asrFactor;
    }
  }

  /**
   * A method with ishaMinutes above zero places isha at a fixed delay after maghrib and ignores
   * its ishaAngle. maghribMinutes delays maghrib past sunset.
   */
  public static final Method[] METHODS = {
    new Method("egypt", "الهيئة المصرية العامة للمساحة", 19.5, 17.5, 0, 0, 1),
    new Method("mwl", "رابطة العالم الإسلامي", 18.0, 17.0, 0, 0, 1),
    new Method("umm", "أم القرى (مكة)", 18.5, 0, 90, 0, 1),
    new Method("isna", "أمريكا الشمالية (ISNA)", 15.0, 15.0, 0, 0, 1),
    new Method("karachi", "جامعة العلوم الإسلامية كراتشي", 18.0, 18.0, 0, 0, 1),
    new Method("dubai", "الإمارات", 18.2, 18.2, 0, 3, 1),
    new Method("kuwait", "الكويت", 18.0, 17.5, 0, 0, 1),
    new Method("qatar", "قطر", 18.0, 0, 90, 0, 1),
    new Method("singapore", "سنغافورة", 20.0, 18.0, 0, 0, 1),
    new Method("turkey", "تركيا", 18.0, 17.0, 0, 0, 1),
  };

  public static Method method(String id) {
    if (id != null) {
      for (Method m : METHODS) if (m.id.equals(id)) return m;
    }
    // Null or unknown ids fall back to the first method.
    return METHODS[0];
  }

  /** أوقات محسوبة (ساعة عشرية محلية). */
  public static final class Times {
    public double fajr, sunrise, dhuhr, asr, maghrib, isha;
  }

  private PrayerTimes() {}

  /** يحسب مواقيت يوم معيّن. tz = فرق التوقيت بالساعات. */
  public static Times compute(int y, int mo, int d, double lat, double lng, double tz, Method m) {
    double jd = julianDay(y, mo, d) - 2451545.0;
    double[] sun = sunPosition(jd);
    double decl = sun[0], eqt = sun[1];
    Times t = new Times();
    // Solar noon, where 15 degrees of longitude equal one hour. At lng 30 and tz 2, dhuhr is 12
    // minus the equation of time.
    t.dhuhr = tz + 12 - lng / 15 - eqt;
    // Sunrise and maghrib share one hour angle, placed symmetrically around dhuhr.
    t.sunrise = t.dhuhr - hourAngle(-0.833, lat, decl);
    t.maghrib = t.dhuhr + hourAngle(-0.833, lat, decl) + m.maghribMinutes / 60;
    t.fajr = t.dhuhr - hourAngle(-m.fajrAngle, lat, decl);
    t.isha = (m.ishaMinutes > 0)
        ? t.maghrib + m.ishaMinutes / 60
        : t.dhuhr + hourAngle(-m.ishaAngle, lat, decl);
    // The asr altitude is the angle whose cotangent is asrFactor plus tan|lat - decl|. With factor
    // 1 and |lat - decl| of 45 degrees, that is atan(0.5), about 26.6 degrees.
    t.asr = t.dhuhr
        + hourAngle(
            Math.toDegrees(
                Math.atan(1.0 / (m.asrFactor + Math.tan(Math.toRadians(Math.abs(lat - decl)))))),
            lat,
            decl);
    return t;
  }

  /** يُرجع {declination, equationOfTime} لليوم. */
  private static double[] sunPosition(double jd) {
    double g = Math.toRadians(357.529 + 0.98560028 * jd);
    double q = 280.459 + 0.98564736 * jd;
    double L = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
    double e = Math.toRadians(23.439 - 0.00000036 * jd);
    double decl = Math.asin(Math.sin(e) * Math.sin(L));
    double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(L), Math.cos(L))) / 15;
    // Gives the offset in hours. It is wrapped into [-12, 12] because the mean longitude q grows
    // without bound with the day count.
    double eqt = q / 15 - ra;
    while (eqt > 12) eqt -= 24;
    while (eqt < -12) eqt += 24;
    return new double[] {Math.toDegrees(decl), eqt};
  }

  /** الزاوية الساعية بالساعات. NaN عند عدم وجود شروق/غروب. */
  private static double hourAngle(double angle, double lat, double decl) {
    double cosHourAngle = (Math.sin(Math.toRadians(angle))
            - Math.sin(Math.toRadians(lat)) * Math.sin(Math.toRadians(decl)))
        / (Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(decl)));
    // A value outside [-1, 1] means the sun never reaches that altitude that day, so acos is
    // skipped and NaN flows into the affected Times field.
    if (cosHourAngle > 1 || cosHourAngle < -1) return Double.NaN;
    return Math.toDegrees(Math.acos(cosHourAngle)) / 15;
  }

  static double julianDay(int y, int m, int d) {
    // January and February count as months 13 and 14 of the previous year, so the leap day falls
    // at the end of the counted year.
    if (m <= 2) {
      y--;
      m += 12;
    }
    int A = y / 100;
    // Century correction; for example, y 2024 gives A 20 and B 2 - 20 + 5 = -13.
    int B = 2 - A + A / 4;
    return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + B - 1524.5;
  }

  /** ساعة عشرية → "HH:MM" (24 ساعة، بأصفار). */
  public static String hhmm(double h) {
    if (Double.isNaN(h)) return "--:--";
    // Rounds to whole minutes and wraps into one day, including negative values. For example, 25.5
    // h becomes 90 minutes (01:30), and -0.5 h becomes 1410 (23:30).
    int m = ((int) Math.round(h * 60) % 1440 + 1440) % 1440;
    int hh = m / 60, mm = m % 60;
    return (hh < 10 ? "0" : "") + hh + ":" + (mm < 10 ? "0" : "") + mm;
  }
}
