/*
 * Builds a fixed lookup table from two-letter country codes to names of the form bypass-<country>.
 * The table is filled once, when the class is first initialised. The static block runs init before
 * any other class can read COUNTRY_MAP, so readers always see the whole table. A lookup takes an
 * upper-case code and returns the exact stored string, or null when the code is not listed.
 */
package com.callelio.utils;

import java.util.HashMap;

public class CountryCode {
  /**
   * Keys are case-sensitive. "US" gives bypass-United-States-of-America, while "us" gives null.
   * The field is public and non-final, and the map itself can be changed, so other code may add,
   * replace or remove entries after init.
   */
  public static HashMap<String, String> COUNTRY_MAP = new HashMap<String, String>();

  static {
    // Runs once, during class initialisation, before any read of COUNTRY_MAP from outside the
    // class.
    init();
  }
  /**
   * Package-private. Calling it again re-puts the same pairs, and put replaces the value of an
   * existing key, so the map ends with the same entries and no duplicates.
   */
  static void init() {
    // The entries are listed mostly in order of English name, not code. That order has no effect,
    // because HashMap iteration follows hash buckets, so code that walks the map gets the entries
    // in no set order.
    COUNTRY_MAP.put("AF", "bypass-Afghanistan");
    COUNTRY_MAP.put("AL", "bypass-Albania");
    COUNTRY_MAP.put("DZ", "bypass-Algeria");
    COUNTRY_MAP.put("AS", "bypass-American-Samoa");
    COUNTRY_MAP.put("AD", "bypass-Andorra");
    COUNTRY_MAP.put("AO", "bypass-Angola");
    COUNTRY_MAP.put("AI", "bypass-Anguilla");
    COUNTRY_MAP.put("AG", "bypass-Antigua-and-Barbuda");
    COUNTRY_MAP.put("AR", "bypass-Argentina");
    COUNTRY_MAP.put("AM", "bypass-Armenia");
    COUNTRY_MAP.put("AW", "bypass-Aruba");
    COUNTRY_MAP.put("AU", "bypass-Australia");
    COUNTRY_MAP.put("AT", "bypass-Austria");
    COUNTRY_MAP.put("AZ", "bypass-Azerbaijan");
    COUNTRY_MAP.put("BS", "bypass-Bahamas");
    COUNTRY_MAP.put("BH", "bypass-Bahrain");
    COUNTRY_MAP.put("BD", "bypass-Bangladesh");
    COUNTRY_MAP.put("BB", "bypass-Barbados");
    COUNTRY_MAP.put("BY", "bypass-Belarus");
    COUNTRY_MAP.put("BE", "bypass-Belgium");
    COUNTRY_MAP.put("BZ", "bypass-Belize");
    COUNTRY_MAP.put("BJ", "bypass-Benin");
    COUNTRY_MAP.put("BM", "bypass-Bermuda");
    COUNTRY_MAP.put("BT", "bypass-Bhutan");
    COUNTRY_MAP.put("BO", "bypass-Bolivia");
    // Spaces in a name become single hyphens, so a multi-word name turns into one hyphen-joined
    // token after the bypass- prefix.
    COUNTRY_MAP.put("BQ", "bypass-Bonaire-Sint-Eustatius-and-Saba");
    COUNTRY_MAP.put("BA", "bypass-Bosnia-and-Herzegovina");
    COUNTRY_MAP.put("BW", "bypass-Botswana");
    COUNTRY_MAP.put("BR", "bypass-Brazil");
    // VG comes before IO here even though it sorts after it by name; since put order does not
    // matter, new entries can go anywhere in init.
    COUNTRY_MAP.put("VG", "bypass-British-Virgin-Islands");
    COUNTRY_MAP.put("IO", "bypass-British-Indian-Ocean-Territory");
    COUNTRY_MAP.put("BN", "bypass-Brunei-Darussalam");
    COUNTRY_MAP.put("BG", "bypass-Bulgaria");
    COUNTRY_MAP.put("BF", "bypass-Burkina-Faso");
    COUNTRY_MAP.put("BI", "bypass-Burundi");
    COUNTRY_MAP.put("KH", "bypass-Cambodia");
    COUNTRY_MAP.put("CM", "bypass-Cameroon");
    COUNTRY_MAP.put("CA", "bypass-Canada");
    COUNTRY_MAP.put("CV", "bypass-Cape-Verde");
    COUNTRY_MAP.put("KY", "bypass-Cayman-Islands");
    COUNTRY_MAP.put("CF", "bypass-Central-African-Republic");
    COUNTRY_MAP.put("TD", "bypass-Chad");
    COUNTRY_MAP.put("CL", "bypass-Chile");
    // CN maps only to bypass-China. The two entries that follow have names of their own.
    COUNTRY_MAP.put("CN", "bypass-China");
    // HK and MO each map to a separate name rather than to bypass-China, so a lookup for either
    // never returns the CN value.
    COUNTRY_MAP.put("HK", "bypass-Hong-Kong--Special-Administrative-Region-of-China");
    COUNTRY_MAP.put("MO", "bypass-Macao--Special-Administrative-Region-of-China");
    COUNTRY_MAP.put("CO", "bypass-Colombia");
    COUNTRY_MAP.put("KM", "bypass-Comoros");
    // A qualifier follows two hyphens and can end in a trailing hyphen, as in
    // bypass-Congo--Brazzaville-. Callers must use these strings exactly as written and not
    // rebuild them from a plain country name.
    COUNTRY_MAP.put("CG", "bypass-Congo--Brazzaville-");
    COUNTRY_MAP.put("CD", "bypass-Congo--Democratic-Republic-of-the");
    COUNTRY_MAP.put("CK", "bypass-Cook-Islands");
    COUNTRY_MAP.put("CR", "bypass-Costa-Rica");
    // This value holds a non-ASCII character written as a Unicode escape. Any code that matches it
    // must compare the exact string, not an ASCII spelling.
    COUNTRY_MAP.put("CI", "bypass-C\u4e48te-d'Ivoire");
    COUNTRY_MAP.put("HR", "bypass-Croatia");
    COUNTRY_MAP.put("CU", "bypass-Cuba");
    COUNTRY_MAP.put("CW", "bypass-Curacao");
    COUNTRY_MAP.put("CY", "bypass-Cyprus");
    COUNTRY_MAP.put("CZ", "bypass-Czech-Republic");
    COUNTRY_MAP.put("DK", "bypass-Denmark");
    COUNTRY_MAP.put("DJ", "bypass-Djibouti");
    COUNTRY_MAP.put("DM", "bypass-Dominica");
    COUNTRY_MAP.put("DO", "bypass-Dominican-Republic");
    COUNTRY_MAP.put("EC", "bypass-Ecuador");
    COUNTRY_MAP.put("EG", "bypass-Egypt");
    COUNTRY_MAP.put("SV", "bypass-El-Salvador");
    COUNTRY_MAP.put("GQ", "bypass-Equatorial-Guinea");
    COUNTRY_MAP.put("ER", "bypass-Eritrea");
    COUNTRY_MAP.put("EE", "bypass-Estonia");
    COUNTRY_MAP.put("ET", "bypass-Ethiopia");
    COUNTRY_MAP.put("FO", "bypass-Faroe-Islands");
    COUNTRY_MAP.put("FJ", "bypass-Fiji");
    COUNTRY_MAP.put("FI", "bypass-Finland");
    COUNTRY_MAP.put("FR", "bypass-France");
    COUNTRY_MAP.put("GF", "bypass-French-Guiana");
    COUNTRY_MAP.put("PF", "bypass-French-Polynesia");
    COUNTRY_MAP.put("GA", "bypass-Gabon");
    COUNTRY_MAP.put("GM", "bypass-Gambia");
    COUNTRY_MAP.put("GE", "bypass-Georgia");
    COUNTRY_MAP.put("DE", "bypass-Germany");
    COUNTRY_MAP.put("GH", "bypass-Ghana");
    COUNTRY_MAP.put("GI", "bypass-Gibraltar");
    COUNTRY_MAP.put("GR", "bypass-Greece");
    COUNTRY_MAP.put("GL", "bypass-Greenland");
    COUNTRY_MAP.put("GD", "bypass-Grenada");
    COUNTRY_MAP.put("GP", "bypass-Guadeloupe");
    COUNTRY_MAP.put("GU", "bypass-Guam");
    COUNTRY_MAP.put("GT", "bypass-Guatemala");
    COUNTRY_MAP.put("GG", "bypass-Guernsey");
    COUNTRY_MAP.put("GN", "bypass-Guinea");
    COUNTRY_MAP.put("GW", "bypass-Guinea-Bissau");
    COUNTRY_MAP.put("GY", "bypass-Guyana");
    COUNTRY_MAP.put("HT", "bypass-Haiti");
    // This value also ends in a single hyphen after its two-hyphen qualifier, so trimming trailing
    // hyphens would change the key the string is matched under.
    COUNTRY_MAP.put("VA", "bypass-Holy-See--Vatican-City-State-");
    COUNTRY_MAP.put("HN", "bypass-Honduras");
    COUNTRY_MAP.put("HU", "bypass-Hungary");
    COUNTRY_MAP.put("IS", "bypass-Iceland");
    COUNTRY_MAP.put("IN", "bypass-India");
    COUNTRY_MAP.put("ID", "bypass-Indonesia");
    COUNTRY_MAP.put("IR", "bypass-Iran--Islamic-Republic-of");
    COUNTRY_MAP.put("IQ", "bypass-Iraq");
    COUNTRY_MAP.put("IE", "bypass-Ireland");
    COUNTRY_MAP.put("IM", "bypass-Isle-of-Man");
    COUNTRY_MAP.put("IL", "bypass-Israel");
    COUNTRY_MAP.put("IT", "bypass-Italy");
    COUNTRY_MAP.put("JM", "bypass-Jamaica");
    COUNTRY_MAP.put("JP", "bypass-Japan");
    COUNTRY_MAP.put("JE", "bypass-Jersey");
    COUNTRY_MAP.put("JO", "bypass-Jordan");
    COUNTRY_MAP.put("KZ", "bypass-Kazakhstan");
    COUNTRY_MAP.put("KE", "bypass-Kenya");
    COUNTRY_MAP.put("KI", "bypass-Kiribati");
    // The two-hyphen qualifiers keep KP and KR apart even though both values start with
    // bypass-Korea, so a prefix match on bypass-Korea would hit both entries.
    COUNTRY_MAP.put("KP", "bypass-Korea--Democratic-People's-Republic-of");
    COUNTRY_MAP.put("KR", "bypass-Korea--Republic-of");
    COUNTRY_MAP.put("KW", "bypass-Kuwait");
    COUNTRY_MAP.put("KG", "bypass-Kyrgyzstan");
    COUNTRY_MAP.put("LA", "bypass-Lao-PDR");
    COUNTRY_MAP.put("LV", "bypass-Latvia");
    COUNTRY_MAP.put("LB", "bypass-Lebanon");
    COUNTRY_MAP.put("LS", "bypass-Lesotho");
    COUNTRY_MAP.put("LR", "bypass-Liberia");
    COUNTRY_MAP.put("LY", "bypass-Libya");
    COUNTRY_MAP.put("LI", "bypass-Liechtenstein");
    COUNTRY_MAP.put("LT", "bypass-Lithuania");
    COUNTRY_MAP.put("LU", "bypass-Luxembourg");
    COUNTRY_MAP.put("MK", "bypass-Macedonia--Republic-of");
    COUNTRY_MAP.put("MG", "bypass-Madagascar");
    COUNTRY_MAP.put("MW", "bypass-Malawi");
    COUNTRY_MAP.put("MY", "bypass-Malaysia");
    COUNTRY_MAP.put("MV", "bypass-Maldives");
    COUNTRY_MAP.put("ML", "bypass-Mali");
    COUNTRY_MAP.put("MT", "bypass-Malta");
    COUNTRY_MAP.put("MH", "bypass-Marshall-Islands");
    COUNTRY_MAP.put("MQ", "bypass-Martinique");
    COUNTRY_MAP.put("MR", "bypass-Mauritania");
    COUNTRY_MAP.put("MU", "bypass-Mauritius");
    COUNTRY_MAP.put("YT", "bypass-Mayotte");
    COUNTRY_MAP.put("MX", "bypass-Mexico");
    // Same qualifier form: a base name, two hyphens, then the rest, all with no spaces.
    COUNTRY_MAP.put("FM", "bypass-Micronesia--Federated-States-of");
    COUNTRY_MAP.put("MD", "bypass-Moldova");
    COUNTRY_MAP.put("MC", "bypass-Monaco");
    COUNTRY_MAP.put("MN", "bypass-Mongolia");
    COUNTRY_MAP.put("ME", "bypass-Montenegro");
    COUNTRY_MAP.put("MS", "bypass-Montserrat");
    COUNTRY_MAP.put("MA", "bypass-Morocco");
    COUNTRY_MAP.put("MZ", "bypass-Mozambique");
    COUNTRY_MAP.put("MM", "bypass-Myanmar");
    COUNTRY_MAP.put("NA", "bypass-Namibia");
    COUNTRY_MAP.put("NR", "bypass-Nauru");
    COUNTRY_MAP.put("NP", "bypass-Nepal");
    COUNTRY_MAP.put("NL", "bypass-Netherlands");
    COUNTRY_MAP.put("NC", "bypass-New-Caledonia");
    COUNTRY_MAP.put("NZ", "bypass-New-Zealand");
    COUNTRY_MAP.put("NI", "bypass-Nicaragua");
    COUNTRY_MAP.put("NE", "bypass-Niger");
    COUNTRY_MAP.put("NG", "bypass-Nigeria");
    COUNTRY_MAP.put("NU", "bypass-Niue");
    COUNTRY_MAP.put("NF", "bypass-Norfolk-Island");
    COUNTRY_MAP.put("MP", "bypass-Northern-Mariana-Islands");
    COUNTRY_MAP.put("NO", "bypass-Norway");
    COUNTRY_MAP.put("OM", "bypass-Oman");
    COUNTRY_MAP.put("PK", "bypass-Pakistan");
    COUNTRY_MAP.put("PW", "bypass-Palau");
    COUNTRY_MAP.put("PS", "bypass-Palestinian-Territory--Occupied");
    COUNTRY_MAP.put("PA", "bypass-Panama");
    COUNTRY_MAP.put("PG", "bypass-Papua-New-Guinea");
    COUNTRY_MAP.put("PY", "bypass-Paraguay");
    COUNTRY_MAP.put("PE", "bypass-Peru");
    COUNTRY_MAP.put("PH", "bypass-Philippines");
    COUNTRY_MAP.put("PL", "bypass-Poland");
    COUNTRY_MAP.put("PT", "bypass-Portugal");
    COUNTRY_MAP.put("PR", "bypass-Puerto-Rico");
    COUNTRY_MAP.put("QA", "bypass-Qatar");
    // As with CI, RE and BL below hold a Unicode escape inside the value and must be matched
    // exactly as stored.
    COUNTRY_MAP.put("RE", "bypass-R\u8305union");
    COUNTRY_MAP.put("RO", "bypass-Romania");
    COUNTRY_MAP.put("RU", "bypass-Russian-Federation");
    COUNTRY_MAP.put("RW", "bypass-Rwanda");
    COUNTRY_MAP.put("BL", "bypass-Saint-Barth\u8305lemy");
    COUNTRY_MAP.put("KN", "bypass-Saint-Kitts-and-Nevis");
    COUNTRY_MAP.put("LC", "bypass-Saint-Lucia");
    COUNTRY_MAP.put("MF", "bypass-Saint-Martin--French-part-");
    COUNTRY_MAP.put("PM", "bypass-Saint-Pierre-and-Miquelon");
    COUNTRY_MAP.put("VC", "bypass-Saint-Vincent-and-Grenadines");
    COUNTRY_MAP.put("WS", "bypass-Samoa");
    COUNTRY_MAP.put("SM", "bypass-San-Marino");
    COUNTRY_MAP.put("ST", "bypass-Sao-Tome-and-Principe");
    COUNTRY_MAP.put("SA", "bypass-Saudi-Arabia");
    COUNTRY_MAP.put("SN", "bypass-Senegal");
    COUNTRY_MAP.put("RS", "bypass-Serbia");
    COUNTRY_MAP.put("SC", "bypass-Seychelles");
    COUNTRY_MAP.put("SL", "bypass-Sierra-Leone");
    COUNTRY_MAP.put("SG", "bypass-Singapore");
    COUNTRY_MAP.put("SX", "bypass-Sint-Maarten-Dutch-part-");
    COUNTRY_MAP.put("SK", "bypass-Slovakia");
    COUNTRY_MAP.put("SI", "bypass-Slovenia");
    COUNTRY_MAP.put("SB", "bypass-Solomon-Islands");
    COUNTRY_MAP.put("SO", "bypass-Somalia");
    COUNTRY_MAP.put("ZA", "bypass-South-Africa");
    COUNTRY_MAP.put("SS", "bypass-South-Sudan");
    COUNTRY_MAP.put("ES", "bypass-Spain");
    COUNTRY_MAP.put("LK", "bypass-Sri-Lanka");
    COUNTRY_MAP.put("SD", "bypass-Sudan");
    // This value ends in two hyphens with nothing after them. It is stored as written, so a lookup
    // for SR returns that exact text, hyphens included.
    COUNTRY_MAP.put("SR", "bypass-Suriname--");
    COUNTRY_MAP.put("SZ", "bypass-Swaziland");
    COUNTRY_MAP.put("SE", "bypass-Sweden");
    COUNTRY_MAP.put("CH", "bypass-Switzerland");
    // Here two separate qualifier groups each open with two hyphens, and the value ends in a
    // single hyphen.
    COUNTRY_MAP.put("SY", "bypass-Syrian-Arab-Republic--Syria-");
    COUNTRY_MAP.put("TW", "bypass-Taiwan--Republic-of-China");
    COUNTRY_MAP.put("TJ", "bypass-Tajikistan");
    // This value has four hyphens in a row inside the name. Code that collapses repeated hyphens
    // would produce a string that no longer equals the stored value.
    COUNTRY_MAP.put("TZ", "bypass-Tanzania----United-Republic-of");
    COUNTRY_MAP.put("TH", "bypass-Thailand");
    COUNTRY_MAP.put("TL", "bypass-Timor-Leste");
    COUNTRY_MAP.put("TG", "bypass-Togo");
    COUNTRY_MAP.put("TK", "bypass-Tokelau");
    COUNTRY_MAP.put("TO", "bypass-Tonga");
    COUNTRY_MAP.put("TT", "bypass-Trinidad-and-Tobago");
    COUNTRY_MAP.put("TN", "bypass-Tunisia");
    COUNTRY_MAP.put("TR", "bypass-Turkey");
    COUNTRY_MAP.put("TM", "bypass-Turkmenistan");
    COUNTRY_MAP.put("TC", "bypass-Turks-and-Caicos-Islands");
    COUNTRY_MAP.put("TV", "bypass-Tuvalu");
    COUNTRY_MAP.put("UG", "bypass-Uganda");
    COUNTRY_MAP.put("UA", "bypass-Ukraine");
    COUNTRY_MAP.put("AE", "bypass-United-Arab-Emirates");
    COUNTRY_MAP.put("GB", "bypass-United-Kingdom");
    // Worked lookup: COUNTRY_MAP.get("US") returns bypass-United-States-of-America, with every
    // space replaced by a hyphen.
    COUNTRY_MAP.put("US", "bypass-United-States-of-America");
    COUNTRY_MAP.put("UY", "bypass-Uruguay");
    COUNTRY_MAP.put("UZ", "bypass-Uzbekistan");
    COUNTRY_MAP.put("VU", "bypass-Vanuatu");
    // Same trailing-hyphen qualifier form as VA and CG.
    COUNTRY_MAP.put("VE", "bypass-Venezuela--Bolivarian-Republic-of-");
    COUNTRY_MAP.put("VN", "bypass-Viet-Nam");
    COUNTRY_MAP.put("VI", "bypass-Virgin-Islands--US");
    COUNTRY_MAP.put("WF", "bypass-Wallis-and-Futuna-Islands");
    COUNTRY_MAP.put("YE", "bypass-Yemen");
    COUNTRY_MAP.put("ZM", "bypass-Zambia");
    // Last entry. A code not added above, such as XK or AQ, makes get return null, so callers must
    // handle a missing value.
    COUNTRY_MAP.put("ZW", "bypass-Zimbabwe");
  }
}
