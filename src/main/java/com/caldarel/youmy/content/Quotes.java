/*
 * Holds fixed Arabic seed text for the first tab of the content library: short motivational lines
 * in Egyptian colloquial, one line each, with no separator or extra fields. ContentActivity lists
 * them, filters them by the search text and saves any of them as a note; nothing here parses or
 * copies the data. The class keeps no state beyond this constant and cannot be instantiated.
 */
package com.caldarel.youmy.content;

/**
 * خواطر قصيرة بالعامية المصرية، سطر واحد لكل خاطرة.
 */
public final class Quotes {

    /**
     * The private constructor keeps the holder from being instantiated, because every member is
     * static.
     */
    private Quotes() {}

    /** Fifteen single-line thoughts, each usable as it stands. */
    public static final String[] ALL = {
            "خطوة صغيرة النهارده أحسن من خطة كبيرة مستنية بكرة",
            "مش لازم تخلص كل حاجة، كفاية تبدأ بأهم حاجة",
            "اليوم المرتب بيبدأ من ليلة امبارح",
            "اللي بتكتبه بتفتكره، واللي بتفتكره بتعمله",
            "ريّح دماغك: اكتب اللي شاغلك وسيبه على الورق",
            "التعب مش عيب، العيب إنك متاخدش راحة",
            "كل مهمة خلصتها بتفضّي مكان لحاجة أحلى",
            "متقارنش أولك بنص طريق حد تاني",
            "الفلوس اللي بتعرف راحت فين عمرها ما تضيع",
            "يوم وحش مش معناه أسبوع وحش",
            "اعمل الحاجة التقيلة الأول والباقي هيمشي لوحده",
            "الصبر على العادة الصغيرة بيعمل فرق كبير",
            "قول لأ لحاجة عشان تقدر تقول آه لحاجة أهم",
            "اشكر نفسك على اللي عملته قبل ما تحاسبها على اللي فاتك",
            "بكرة أسهل لما تحضّرله النهارده"
    };
}
