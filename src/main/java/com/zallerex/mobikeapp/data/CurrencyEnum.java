/*
 * Lists currencies by numeric id, each with a currency code and a display symbol, and builds a
 * unit label for amounts based on the device's default locale. getUnit reads Locale.getDefault()
 * on every call and replaces the plain code only for zh_CN, Japanese yen and Korean won. fromId
 * turns a stored id back into a constant and falls back to RMB when nothing matches.
 */
package com.zallerex.mobikeapp.data;

import java.util.Locale;

public enum CurrencyEnum {

    /**
     * Ids run consecutively from 0 in declaration order, so fromId(n) returns the constant at
     * ordinal n. The getUnit switch depends on ids 0 to 13 being these first fourteen entries.
     */
    RMB(0, "RMB", "￥"),
    SGD(1, "SGD", "S$"),
    USD(2, "USD", "$"),
    GBP(3, "GBP", "£"),
    MYR(4, "MYR", "RM"),
    TWD(5, "TWD", "NT$"),
    JPY(6, "JPY", "¥"),// 日元
    EUR(7, "EUR", "€"),// 欧元
    DKK(8, "DKK", "kr"),// 丹麦克朗
    THB(9, "THB", "฿"),// 泰铢
    SEK(10, "SEK", "kr"),// 瑞典克朗
    KRW(11, "KRW", "₩"),// 韩元
    INR(12, "INR", "₹"),// 印度卢比
    CAD(13, "CAD", "$"),// 加拿大元
    AFN(14, "AFN", "؋"),
    ALL(15, "ALL", "L"),
    DZD(16, "DZD", "دج"),
    AOA(17, "AOA", "Kz"),
    ARS(18, "ARS", "$"),
    AMD(19, "AMD", "AMD"),
    AWG(20, "AWG", "ƒ"),
    AUD(21, "AUD", "$"),
    AZN(22, "AZN", "₼"),
    BSD(23, "BSD", "$"),
    BDT(24, "BDT", "৳"),
    BBD(25, "BBD", "$"),
    BZD(26, "BZD", "BZ$"),
    BMD(27, "BMD", "$"),
    BOB(28, "BOB", "Bs."),
    BAM(29, "BAM", "KM"),
    BWP(30, "BWP", "P"),
    BRL(31, "BRL", "R$"),
    BND(32, "BND", "$"),
    BGN(33, "BGN", "лв"),
    BIF(34, "BIF", "FBu"),
    KHR(35, "KHR", "៛"),
    CVE(36, "CVE", "$"),
    KYD(37, "KYD", "$"),
    XAF(38, "XAF", "FCFA"),
    XPF(39, "XPF", "₣"),
    CLP(40, "CLP", "$"),
    COP(41, "COP", "$"),
    KMF(42, "KMF", "CF"),
    CDF(43, "CDF", "FC"),
    CRC(44, "CRC", "₡"),
    HRK(45, "HRK", "kn"),
    CZK(46, "CZK", "Kč"),
    DJF(47, "DJF", "Fdj"),
    DOP(48, "DOP", "RD$"),
    XCD(49, "XCD", "$"),
    EGP(50, "EGP", "£"),
    ETB(51, "ETB", "Br"),
    FKP(52, "FKP", "£"),
    FJD(53, "FJD", "$"),
    GMD(54, "GMD", "D"),
    GEL(55, "GEL", "₾"),
    GIP(56, "GIP", "£"),
    GTQ(57, "GTQ", "Q"),
    GNF(58, "GNF", "FG"),
    GYD(59, "GYD", "$"),
    HTG(60, "HTG", "G"),
    HNL(61, "HNL", "L"),
    HKD(62, "HKD", "$"),
    HUF(63, "HUF", "Ft"),
    ISK(64, "ISK", "kr"),
    IDR(65, "IDR", "Rp"),
    ILS(66, "ILS", "₪"),
    JMD(67, "JMD", "J$"),
    KZT(68, "KZT", "₸"),
    KES(69, "KES", "KSh"),
    KGS(70, "KGS", "лв"),
    LAK(71, "LAK", "₭"),
    LBP(72, "LBP", "£"),
    LSL(73, "LSL", "M"),
    LRD(74, "LRD", "$"),
    MOP(75, "MOP", "MOP$"),
    MKD(76, "MKD", "ден"),
    MGA(77, "MGA", "Ar"),
    MWK(78, "MWK", "MK"),
    MVR(79, "MVR", "Rf"),
    MRO(80, "MRO", "MRO"),
    MUR(81, "MUR", "₨"),
    MXN(82, "MXN", "$"),
    MDL(83, "MDL", "lei"),
    MNT(84, "MNT", "₮"),
    MAD(85, "MAD", "MAD"),
    MZN(86, "MZN", "MT"),
    MMK(87, "MMK", "K"),
    NAD(88, "NAD", "$"),
    NPR(89, "NPR", "₨"),
    ANG(90, "ANG", "ƒ"),
    NZD(91, "NZD", "$"),
    NIO(92, "NIO", "C$"),
    NGN(93, "NGN", "₦"),
    NOK(94, "NOK", "kr"),
    PKR(95, "PKR", "₨"),
    PAB(96, "PAB", "B/."),
    PGK(97, "PGK", "K"),
    PYG(98, "PYG", "Gs"),
    PEN(99, "PEN", "S/."),
    PHP(100, "PHP", "₱"),
    PLN(101, "PLN", "zł"),
    QAR(102, "QAR", "﷼"),
    RON(103, "RON", "lei"),
    RUB(104, "RUB", "₽"),
    RWF(105, "RWF", "R₣"),
    SHP(106, "SHP", "£"),
    SVC(107, "SVC", "$"),
    WST(108, "WST", "WS$"),
    SAR(109, "SAR", "﷼"),
    RSD(110, "RSD", "Дин."),
    SCR(111, "SCR", "₨"),
    SLL(112, "SLL", "Le"),
    SBD(113, "SBD", "$"),
    SOS(114, "SOS", "S"),
    ZAR(115, "ZAR", "R"),
    LKR(116, "LKR", "₨"),
    SRD(117, "SRD", "$"),
    SZL(118, "SZL", "E"),
    CHF(119, "CHF", "Fr."),
    STD(120, "STD", "Db"),
    TJS(121, "TJS", "SM"),
    TZS(122, "TZS", "TSh"),
    TOP(123, "TOP", "T$"),
    TTD(124, "TTD", "TT$"),
    TRY(125, "TRY", "₺"),
    UGX(126, "UGX", "USh"),
    UAH(127, "UAH", "₴"),
    AED(128, "AED", "د.إ"),
    UYU(129, "UYU", "$U"),
    UZS(130, "UZS", "лв"),
    VUV(131, "VUV", "VT"),
    VND(132, "VND", "₫"),
    XOF(133, "XOF", "CFA"),
    YER(134, "YER", "﷼"),
    ZMW(135, "ZMW", "ZMW");

    public final int id;
    public final String code;
    /**
     * Symbols are not unique. "$" serves USD, CAD, AUD and more, and "kr" serves DKK, SEK, ISK and
     * NOK, so a symbol cannot identify a currency. Some entries, such as AMD and ZMW, simply
     * repeat the code.
     */
    public final String symbol;

    CurrencyEnum(int id, String code, String symbol) {
        this.id = id;
        this.code = code;
        this.symbol = symbol;
    }

    /**
     * Picks a unit word from the language and country of the default locale at call time, so the
     * result follows any change to that locale. Examples: SGD under zh_CN gives its Chinese name
     * from the switch, JPY under any ja locale gives 円, KRW under any ko locale gives 원, and USD
     * under en_US, zh_TW or ja_JP gives "USD".
     */
    public String getUnit() {
        Locale locale = Locale.getDefault();
        // Only language zh with country CN enters the table. zh_TW, zh_HK or a bare zh fall
        // through to the later checks and end up returning the code.
        if (locale.getLanguage().equals("zh") && locale.getCountry().equals("CN")) {
            switch (id) {
                case 0:
                    return "元";
                case 1:
                    return "新元";
                case 2:
                    return "美元";
                case 3:
                    return "英镑";
                case 4:
                    return "令吉";
                case 5:
                    return "台币";
                case 6:
                    return "日元";
                case 7:
                    return "欧元";
                case 8:
                    return "丹麦克朗";
                case 9:
                    return "泰铢";
                case 10:
                    return "瑞典克朗";
                case 11:
                    return "韩元";
                case 12:
                    return "印度卢比";
                case 13:
                    return "加拿大元";
                // Ids 14 and up have no Chinese name here and return their code. Because ids are
                // distinct, fromId(id) resolves to this same constant.
                default:
                    return fromId(id).code;
            }
        } else if (locale.getLanguage().equals("ja") && id == JPY.id) {
            return "円";
        } else if (locale.getLanguage().equals("ko") && id == KRW.id) {
            return "원";
        }

        return fromId(id).code;
    }

    /**
     * Scans values() in declaration order and returns the first id match. Unknown ids such as -1
     * or 136 return RMB, which looks the same as a real id 0.
     */
    public static CurrencyEnum fromId(int id) {
        for (CurrencyEnum currencyEnum : CurrencyEnum.values()) {
            if (currencyEnum.id == id) {
                return currencyEnum;
            }
        }

        return RMB;
    }
}
