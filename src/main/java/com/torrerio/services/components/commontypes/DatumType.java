/*
 * Defines a closed set of datum constants, each tied to one integer code, and converts between a
 * constant and its code in both directions. A constant's code goes into the private constructor
 * and comes back out through value(). The static valueOf(int) goes the other way, using a switch
 * from code to constant. The two directions are kept in step by hand: every constant except
 * DATUM_USER_DEFINED has exactly one case whose label equals its code, so valueOf(c.value())
 * returns c for each constant. Any code with no case, including -1, maps to DATUM_USER_DEFINED, so
 * the lookup never throws and never yields null.
 */
package com.torrerio.services.components.commontypes;

/**
 * The constants below are created once, in declaration order, when the enum class initialises, so
 * each constant's code is fixed before any caller can read it. Each constant is a single instance,
 * so results of valueOf(int) can be compared with ==.
 */
public enum DatumType {
    /**
     * Constants are declared mostly in alphabetical order of name, not by code, so ordinal(),
     * compareTo() and the order of values() say nothing about the code; sort on value() when code
     * order is needed.
     */
    DATUM_ADINDAN(6201),
    DATUM_AFGOOYE(6205),
    DATUM_AGADEZ(6206),
    DATUM_AGD_1966(6202),
    DATUM_AGD_1984(6203),
    DATUM_AIN_EL_ABD_1970(6204),
    DATUM_AIRY_1830(6001),
    DATUM_AIRY_MOD(6002),
    /**
     * Apart from the -1 of DATUM_USER_DEFINED, codes fall into two bands: four-digit ones starting
     * with 6 and five-digit ones starting with 39. Nothing in the type relies on the band, because
     * lookup matches the exact value.
     */
    DATUM_ALASKAN_ISLANDS(39260),
    DATUM_AMERSFOORT(6289),
    DATUM_ANNA_1_1965(39231),
    DATUM_ANTIGUA_ISLAND_1943(39236),
    DATUM_ARATU(6208),
    DATUM_ARC_1950(6209),
    DATUM_ARC_1960(6210),
    DATUM_ASCENSION_ISLAND_1958(39237),
    DATUM_ASTRO_1952(39214),
    DATUM_ATF(6901),
    DATUM_ATS_1977(6122),
    DATUM_AUSTRALIAN(6003),
    DATUM_AYABELLE(39208),
    DATUM_BARBADOS(6212),
    DATUM_BATAVIA(6211),
    DATUM_BEACON_E_1945(39212),
    DATUM_BEDUARAM(6213),
    DATUM_BEIJING_1954(6214),
    DATUM_BELGE_1950(6215),
    DATUM_BELGE_1972(6313),
    DATUM_BELLEVUE(39215),
    DATUM_BERMUDA_1957(6216),
    DATUM_BERN_1898(6217),
    DATUM_BERN_1938(6306),
    DATUM_BESSEL_1841(6004),
    DATUM_BESSEL_MOD(6005),
    DATUM_BESSEL_NAMIBIA(6006),
    DATUM_BISSAU(39209),
    DATUM_BOGOTA(6218),
    DATUM_BUKIT_RIMPAH(6219),
    DATUM_CACANAVERAL(39239),
    DATUM_CAMACUPA(6220),
    DATUM_CAMP_AREA(39253),
    DATUM_CAMPO_INCHAUSPE(6221),
    DATUM_CANTON_1966(39216),
    DATUM_CAPE(6222),
    DATUM_CARTHAGE(6223),
    DATUM_CHATHAM_ISLAND_1971(39217),
    DATUM_CHINA_2000(39313),
    DATUM_CHUA(6224),
    DATUM_CLARKE_1858(6007),
    DATUM_CLARKE_1866(6008),
    DATUM_CLARKE_1866_MICH(6009),
    DATUM_CLARKE_1880(6034),
    DATUM_CLARKE_1880_ARC(6013),
    DATUM_CLARKE_1880_BENOIT(6010),
    DATUM_CLARKE_1880_IGN(6011),
    DATUM_CLARKE_1880_RGS(6012),
    DATUM_CLARKE_1880_SGA(6014),
    DATUM_CONAKRY_1905(6315),
    DATUM_CORREGO_ALEGRE(6225),
    DATUM_COTE_D_IVOIRE(6226),
    DATUM_DABOLA(39210),
    DATUM_DATUM_73(6274),
    DATUM_DEALUL_PISCULUI_1933(6316),
    DATUM_DEALUL_PISCULUI_1970(6317),
    DATUM_DECEPTION_ISLAND(39254),
    DATUM_DEIR_EZ_ZOR(6227),
    DATUM_DHDN(6314),
    DATUM_DOS_71_4(39238),
    DATUM_DOUALA(6228),
    DATUM_EASTER_ISLAND_1967(39219),
    DATUM_ED_1950(6230),
    DATUM_ED_1987(6231),
    DATUM_EGYPT_1907(6229),
    DATUM_ETRS_1989(6258),
    DATUM_EUROPEAN_1979(39201),
    DATUM_EVEREST_1830(6015),
    DATUM_EVEREST_BANGLADESH(39202),
    DATUM_EVEREST_DEF_1967(6016),
    DATUM_EVEREST_DEF_1975(6017),
    DATUM_EVEREST_INDIA_NEPAL(39203),
    DATUM_EVEREST_MOD(6018),
    DATUM_EVEREST_MOD_1969(39006),
    DATUM_FAHUD(6232),
    DATUM_FISCHER_1960(39002),
    DATUM_FISCHER_1968(39003),
    DATUM_FISCHER_MOD(39004),
    DATUM_FORT_THOMAS_1955(39240),
    DATUM_GAN_1970(39232),
    DATUM_GANDAJIKA_1970(6233),
    DATUM_GAROUA(6234),
    DATUM_GDA_1994(6283),
    DATUM_GEM_10C(6031),
    DATUM_GGRS_1987(6121),
    DATUM_GRACIOSA_1948(39241),
    DATUM_GREEK(6120),
    DATUM_GRS_1967(6036),
    DATUM_GRS_1980(6019),
    DATUM_GUAM_1963(39220),
    DATUM_GUNUNG_SEGARA(39255),
    DATUM_GUX_1(39221),
    DATUM_GUYANE_FRANCAISE(6235),
    DATUM_HELMERT_1906(6020),
    DATUM_HERAT_NORTH(6255),
    DATUM_HITO_XVIII_1963(6254),
    DATUM_HJORSEY_1955(39204),
    DATUM_HONG_KONG_1963(39205),
    DATUM_HOUGH_1960(39005),
    DATUM_HU_TZU_SHAN(6236),
    DATUM_HUNGARIAN_1972(6237),
    DATUM_INDIAN_1954(6239),
    DATUM_INDIAN_1960(39256),
    DATUM_INDIAN_1975(6240),
    DATUM_INDONESIAN(6021),
    DATUM_INDONESIAN_1974(6238),
    DATUM_INTERNATIONAL_1924(6022),
    DATUM_INTERNATIONAL_1967(6023),
    DATUM_ISTS_061_1968(39242),
    DATUM_ISTS_073_1969(39233),
    DATUM_JAMAICA_1875(6241),
    DATUM_JAMAICA_1969(6242),
    DATUM_JAPAN_2000(39301),
    DATUM_JOHNSTON_ISLAND_1961(39222),
    DATUM_KALIANPUR(6243),
    DATUM_KANDAWALA(6244),
    DATUM_KERGUELEN_ISLAND_1949(39234),
    DATUM_KERTAU(6245),
    DATUM_KKJ(6123),
    DATUM_KOC(6246),
    DATUM_KRASOVSKY_1940(6024),
    DATUM_KUDAMS(6319),
    DATUM_KUSAIE_1951(39259),
    DATUM_LA_CANOA(6247),
    DATUM_LAKE(6249),
    DATUM_LC5_1961(39243),
    DATUM_LEIGON(6250),
    DATUM_LIBERIA_1964(6251),
    DATUM_LISBON(6207),
    DATUM_LOMA_QUINTANA(6288),
    DATUM_LOME(6252),
    DATUM_LUZON_1911(6253),
    DATUM_MAHE_1971(6256),
    DATUM_MAKASSAR(6257),
    DATUM_MALONGO_1987(6259),
    DATUM_MANOCA(6260),
    DATUM_MASSAWA(6262),
    DATUM_MERCHICH(6261),
    DATUM_MGI(6312),
    DATUM_MHAST(6264),
    DATUM_MIDWAY_1961(39224),
    DATUM_MINNA(6263),
    DATUM_MONTE_MARIO(6265),
    DATUM_MONTSERRAT_ISLAND_1958(39244),
    DATUM_MPORALOKO(6266),
    DATUM_NAD_1927(6267),
    DATUM_NAD_1983(6269),
    DATUM_NAD_MICH(6268),
    DATUM_NAHRWAN_1967(6270),
    DATUM_NAPARIMA_1972(6271),
    DATUM_NDG(6902),
    DATUM_NGN(6318),
    DATUM_NGO_1948(6273),
    DATUM_NORD_SAHARA_1959(6307),
    DATUM_NSWC_9Z_2(6276),
    DATUM_NTF(6275),
    DATUM_NWL_9D(6025),
    DATUM_NZGD_1949(6272),
    DATUM_OBSERV_METEOR_1939(39245),
    DATUM_OLD_HAWAIIAN(39225),
    DATUM_OMAN(39206),
    DATUM_OS_SN_1980(6279),
    DATUM_OSGB_1936(6277),
    DATUM_OSGB_1970_SN(6278),
    DATUM_OSU_86F(6032),
    DATUM_OSU_91A(6033),
    DATUM_PADANG_1884(6280),
    DATUM_PALESTINE_1923(6281),
    DATUM_PICO_DE_LAS_NIEVES(39246),
    DATUM_PITCAIRN_1967(39226),
    DATUM_PLESSIS_1817(6027),
    DATUM_POINT58(39211),
    DATUM_POINTE_NOIRE(6282),
    DATUM_PORTO_SANTO_1936(39247),
    DATUM_PSAD_1956(6248),
    DATUM_PUERTO_RICO(39248),
    DATUM_PULKOVO_1942(6284),
    DATUM_PULKOVO_1995(6200),
    DATUM_QATAR(6285),
    DATUM_QATAR_1948(6286),
    DATUM_QORNOQ(6287),
    DATUM_REUNION(39235),
    DATUM_S_ASIA_SINGAPORE(39207),
    DATUM_S_JTSK(39258),
    DATUM_S42_HUNGARY(39257),
    DATUM_SAD_1969(6291),
    DATUM_SAMOA_1962(39252),
    DATUM_SANTO_DOS_1965(39227),
    DATUM_SAO_BRAZ(39249),
    DATUM_SAPPER_HILL_1943(6292),
    DATUM_SCHWARZECK(6293),
    DATUM_SEGORA(6294),
    DATUM_SELVAGEM_GRANDE_1938(39250),
    DATUM_SERINDUNG(6295),
    DATUM_SPHERE(6035),
    DATUM_SPHERE_AI(39008),
    DATUM_STOCKHOLM_1938(6308),
    DATUM_STRUVE_1860(6028),
    DATUM_SUDAN(6296),
    DATUM_TANANARIVE_1925(6297),
    DATUM_TERN_ISLAND_1961(39213),
    DATUM_TIMBALAI_1948(6298),
    DATUM_TM65(6299),
    DATUM_TM75(6300),
    DATUM_TOKYO(6301),
    DATUM_TRINIDAD_1903(6302),
    DATUM_TRISTAN_1968(39251),
    DATUM_TRUCIAL_COAST_1948(6303),
    /**
     * This is the only constant with a negative code, and the one valueOf(int) returns for any
     * unknown code. Its -1 has no case of its own, so valueOf(-1) reaches the default and returns
     * this same constant, which keeps the round trip intact for it too.
     */
    DATUM_USER_DEFINED(-1),
    DATUM_VITI_LEVU_1916(39228),
    DATUM_VOIROL_1875(6304),
    DATUM_VOIROL_UNIFIE_1960(6305),
    DATUM_WAKE_ENIWETOK_1960(39229),
    DATUM_WAKE_ISLAND_1952(39230),
    DATUM_WALBECK(39007),
    DATUM_WAR_OFFICE(6029),
    DATUM_WGS_1966(39001),
    DATUM_WGS_1972(6322),
    DATUM_WGS_1972_BE(6324),
    DATUM_WGS_1984(6326),
    DATUM_XIAN_1980(39312),
    DATUM_YACARE(6309),
    DATUM_YOFF(6310),
    DATUM_ZANDERIJ(6311),
    /**
     * This constant is declared last, outside the alphabetical run. Moving it would change its
     * ordinal and its place in values(), but not its code or how valueOf(int) finds it. The
     * semicolon closing the constant list must stay after whichever constant ends up last.
     */
    DATUM_DOS_1968(39218);

    /**
     * Holds this constant's code. The -1 initializer runs before the constructor body and is
     * always overwritten, since every constant passes an argument. The field is not reassigned
     * after construction, though it is not declared final.
     */
    private int value = -1;

    /**
     * Enum constructors are implicitly private and run only for the constants declared above, once
     * each. Nothing here stops two constants from sharing a code. If they did, only one could get
     * a case in valueOf(int), since duplicate case labels do not compile, and the other would no
     * longer round-trip.
     */
    private DatumType(int value) {
        // Stores the argument as given, with no range or sign check, which is how
        // DATUM_USER_DEFINED can carry -1.
        this.value = value;
    }

    /**
     * Returns the code given at construction, for example 6326 for DATUM_WGS_1984 and -1 for
     * DATUM_USER_DEFINED. For every constant, passing this result to valueOf(int) returns the same
     * constant.
     */
    public int value() {
        return this.value;
    }

    /**
     * Overloads the valueOf(String) that every enum gets from the language. That method matches
     * constant names and throws on an unknown name; this one matches codes and returns
     * DATUM_USER_DEFINED instead. Passing a null Integer throws a NullPointerException from
     * unboxing before the switch runs. When adding a constant, add its case here as well, or its
     * code will come back as DATUM_USER_DEFINED.
     */
    public static DatumType valueOf(int value) {
        // Cases are listed in ascending code order rather than the declaration order above, which
        // makes gaps easy to spot. Each case returns at once, so none falls through into the next.
        switch (value) {
            case 6001://Airy1830
                return DATUM_AIRY_1830;
            case 6002://AiryModified
                return DATUM_AIRY_MOD;
            case 6003://Australian
                return DATUM_AUSTRALIAN;
            case 6004://Bessel1841
                return DATUM_BESSEL_1841;
            case 6005://BesselModified
                return DATUM_BESSEL_MOD;
            case 6006://BesselNamibia
                return DATUM_BESSEL_NAMIBIA;
            case 6007://Clarke1858
                return DATUM_CLARKE_1858;
            case 6008://Clarke1866
                return DATUM_CLARKE_1866;
            case 6009://Clarke1866Michigan
                return DATUM_CLARKE_1866_MICH;
            case 6010://Clarke1880Benoit
                return DATUM_CLARKE_1880_BENOIT;
            case 6011://Clarke1880IGN
                return DATUM_CLARKE_1880_IGN;
            case 6012://Clarke1880RGS
                return DATUM_CLARKE_1880_RGS;
            case 6013://Clarke1880Arc
                return DATUM_CLARKE_1880_ARC;
            case 6014://Clarke1880SGA
                return DATUM_CLARKE_1880_SGA;
            case 6015://Everest1830
                return DATUM_EVEREST_1830;
            case 6016://EverestDefinition1967
                return DATUM_EVEREST_DEF_1967;
            case 6017://EverestDefinition1975
                return DATUM_EVEREST_DEF_1975;
            case 6018://EverestModified
                return DATUM_EVEREST_MOD;
            case 6019:
                return DATUM_GRS_1980;
            case 6020://Helmert1906
                return DATUM_HELMERT_1906;
            case 6021:
                return DATUM_INDONESIAN;
            case 6022://International1924
                return DATUM_INTERNATIONAL_1924;
            case 6023://International1967
                return DATUM_INTERNATIONAL_1967;
            case 6024://Krassovsky1940
                return DATUM_KRASOVSKY_1940;
            case 6025:
                return DATUM_NWL_9D;
            // Example of a gap: 6026 has no case between 6025 and 6027, so valueOf(6026) goes to
            // the default and returns DATUM_USER_DEFINED. That constant's value() is -1, so the
            // original code is lost.
            case 6027://Plessis1817
                return DATUM_PLESSIS_1817;
            case 6028://Struve1860
                return DATUM_STRUVE_1860;
            case 6029://WarOffice
                return DATUM_WAR_OFFICE;
            case 6031:
                return DATUM_GEM_10C;
            case 6032:
                return DATUM_OSU_86F;
            case 6033:
                return DATUM_OSU_91A;
            case 6034://Clarke1880
                return DATUM_CLARKE_1880;
            case 6035://Sphere
                return DATUM_SPHERE;
            case 6036:
                return DATUM_GRS_1967;
            // Codes 6037 through 6119 have no constants, so the lookup jumps from 6036 to 6120 and
            // every code in between lands on the default.
            case 6120://Greek
                return DATUM_GREEK;
            case 6121://GreekGeodeticReferenceSystem1987
                return DATUM_GGRS_1987;
            case 6122:
                return DATUM_ATS_1977;
            case 6123://KKJ
                return DATUM_KKJ;
            // From here the codes run through the 6200s and 6300s almost without a break. The
            // missing ones in this stretch are 6290, 6320, 6321, 6323 and 6325, and each of them
            // falls to the default.
            case 6200://Pulkovo1995
                return DATUM_PULKOVO_1995;
            case 6201://Adindan
                return DATUM_ADINDAN;
            case 6202://AustralianGeodeticDatum1966
                return DATUM_AGD_1966;
            case 6203:
                return DATUM_AGD_1984;
            case 6204://AinelAbd1970
                return DATUM_AIN_EL_ABD_1970;
            case 6205://Afgooye
                return DATUM_AFGOOYE;
            case 6206://Agadez
                return DATUM_AGADEZ;
            case 6207:
                return DATUM_LISBON;
            case 6208://Aratu
                return DATUM_ARATU;
            case 6209://Arc1950
                return DATUM_ARC_1950;
            case 6210://Arc1960
                return DATUM_ARC_1960;
            case 6211://Batavia
                return DATUM_BATAVIA;
            case 6212://Barbados
                return DATUM_BARBADOS;
            case 6213://Beduaram
                return DATUM_BEDUARAM;
            case 6214://Beijing1954
                return DATUM_BEIJING_1954;
            case 6215:
                return DATUM_BELGE_1950;
            case 6216://Bermuda1957
                return DATUM_BERMUDA_1957;
            case 6217://Bern1898
                return DATUM_BERN_1898;
            case 6218://Bogota
                return DATUM_BOGOTA;
            case 6219://BukitRimpah
                return DATUM_BUKIT_RIMPAH;
            case 6220://Camacupa
                return DATUM_CAMACUPA;
            case 6221://CampoInchauspe
                return DATUM_CAMPO_INCHAUSPE;
            case 6222://Cape
                return DATUM_CAPE;
            case 6223://Carthage
                return DATUM_CARTHAGE;
            case 6224://Chua
                return DATUM_CHUA;
            case 6225:
                return DATUM_CORREGO_ALEGRE;
            case 6226:
                return DATUM_COTE_D_IVOIRE;
            case 6227:
                return DATUM_DEIR_EZ_ZOR;
            case 6228://Douala
                return DATUM_DOUALA;
            case 6229:
                return DATUM_EGYPT_1907;
            case 6230://ED1950
                return DATUM_ED_1950;
            case 6231://ED1987
                return DATUM_ED_1987;
            case 6232://Fahud
                return DATUM_FAHUD;
            case 6233://Gandajika1970
                return DATUM_GANDAJIKA_1970;
            case 6234:
                return DATUM_GAROUA;
            case 6235:
                return DATUM_GUYANE_FRANCAISE;
            case 6236:
                return DATUM_HU_TZU_SHAN;
            case 6237:
                return DATUM_HUNGARIAN_1972;
            case 6238:
                return DATUM_INDONESIAN_1974;
            case 6239://Indian1954
                return DATUM_INDIAN_1954;
            case 6240://Indian1975
                return DATUM_INDIAN_1975;
            case 6241://Jamaica1875
                return DATUM_JAMAICA_1875;
            case 6242://Jamaica1969
                return DATUM_JAMAICA_1969;
            case 6243://Kalianpur
                return DATUM_KALIANPUR;
            case 6244://Kandawala
                return DATUM_KANDAWALA;
            case 6245://Kertau
                return DATUM_KERTAU;
            case 6246://Koc
                return DATUM_KOC;
            case 6247://LaCanoa
                return DATUM_LA_CANOA;
            case 6248://Provisional SouthAmericanDatum1956
                return DATUM_PSAD_1956;
            case 6249://Lake
                return DATUM_LAKE;
            case 6250://Leigon
                return DATUM_LEIGON;
            case 6251://Liberia1964
                return DATUM_LIBERIA_1964;
            case 6252://Lome
                return DATUM_LOME;
            case 6253://Luzon1911
                return DATUM_LUZON_1911;
            case 6254://HitoXVIII1963
                return DATUM_HITO_XVIII_1963;
            case 6255://HeratNorth
                return DATUM_HERAT_NORTH;
            case 6256://Mahe1971
                return DATUM_MAHE_1971;
            case 6257://Makassar
                return DATUM_MAKASSAR;
            case 6258://EuropeanTerrestrialReferenceSystem1989
                return DATUM_ETRS_1989;
            case 6259://Malongo1987
                return DATUM_MALONGO_1987;
            case 6260://Manoca
                return DATUM_MANOCA;
            case 6261://Merchich
                return DATUM_MERCHICH;
            case 6262://Massawa
                return DATUM_MASSAWA;
            case 6263://Minna
                return DATUM_MINNA;
            case 6264://Mhast
                return DATUM_MHAST;
            case 6265://MonteMario
                return DATUM_MONTE_MARIO;
            case 6266://Mporaloko
                return DATUM_MPORALOKO;
            case 6267://NorthAmerican1927
                return DATUM_NAD_1927;
            case 6268:
                return DATUM_NAD_MICH;
            case 6269://NorthAmerican1983
                return DATUM_NAD_1983;
            case 6270://Nahrwan1967
                return DATUM_NAHRWAN_1967;
            case 6271://Naparima1972
                return DATUM_NAPARIMA_1972;
            case 6272://NewZealand1949
                return DATUM_NZGD_1949;
            case 6273://NGO1948
                return DATUM_NGO_1948;
            case 6274:
                return DATUM_DATUM_73;
            case 6275:
                return DATUM_NTF;
            case 6276:
                return DATUM_NSWC_9Z_2;
            case 6277://OrdnanceSurveyofGreatBritain1936
                return DATUM_OSGB_1936;
            case 6278:
                return DATUM_OSGB_1970_SN;
            case 6279:
                return DATUM_OS_SN_1980;
            case 6280://Padang1884
                return DATUM_PADANG_1884;
            case 6281://Palestine1923
                return DATUM_PALESTINE_1923;
            case 6282://PointeNoire
                return DATUM_POINTE_NOIRE;
            case 6283:
                return DATUM_GDA_1994;
            case 6284://Pulkovo1942
                return DATUM_PULKOVO_1942;
            case 6285://Qatar
                return DATUM_QATAR;
            case 6286://Qatar1948
                return DATUM_QATAR_1948;
            case 6287://Qornoq
                return DATUM_QORNOQ;
            case 6288://LomaQuintana
                return DATUM_LOMA_QUINTANA;
            case 6289://Amersfoort
                return DATUM_AMERSFOORT;
            case 6291://SouthAmericanDatum1969
                return DATUM_SAD_1969;
            case 6292://SapperHill1943
                return DATUM_SAPPER_HILL_1943;
            case 6293://Schwarzeck
                return DATUM_SCHWARZECK;
            case 6294://Segora
                return DATUM_SEGORA;
            case 6295://Serindung
                return DATUM_SERINDUNG;
            case 6296://Sudan
                return DATUM_SUDAN;
            case 6297://Tananarive1925
                return DATUM_TANANARIVE_1925;
            case 6298:
                return DATUM_TIMBALAI_1948;
            case 6299://TM65
                return DATUM_TM65;
            case 6300://TM75
                return DATUM_TM75;
            case 6301://Tokyo
                return DATUM_TOKYO;
            case 6302://Trinidad1903
                return DATUM_TRINIDAD_1903;
            case 6303://TrucialCoast1948
                return DATUM_TRUCIAL_COAST_1948;
            case 6304://Voirol1875
                return DATUM_VOIROL_1875;
            case 6305:
                return DATUM_VOIROL_UNIFIE_1960;
            case 6306://Bern1938
                return DATUM_BERN_1938;
            case 6307://NordSahara1959
                return DATUM_NORD_SAHARA_1959;
            case 6308://Stockholm1938
                return DATUM_STOCKHOLM_1938;
            case 6309://Yacare
                return DATUM_YACARE;
            case 6310://Yoff
                return DATUM_YOFF;
            case 6311://Zanderij
                return DATUM_ZANDERIJ;
            case 6312:
                return DATUM_MGI;
            case 6313:
                return DATUM_BELGE_1972;
            case 6314:
                return DATUM_DHDN;
            case 6315://Conakry1905
                return DATUM_CONAKRY_1905;
            case 6316://DealulPiscului1933
                return DATUM_DEALUL_PISCULUI_1933;
            case 6317://DealulPiscului1970
                return DATUM_DEALUL_PISCULUI_1970;
            case 6318:
                return DATUM_NGN;
            case 6319:
                return DATUM_KUDAMS;
            case 6322://WGS72
                return DATUM_WGS_1972;
            case 6324://WGS72TransitBroadcastEphemeris
                return DATUM_WGS_1972_BE;
            case 6326://WGS84
                return DATUM_WGS_1984;
            // 6901 and 6902 stand apart from the 6300s run, so every code from 6327 through 6900
            // reaches the default.
            case 6901://ATF
                return DATUM_ATF;
            case 6902://NDG
                return DATUM_NDG;
            // Five-digit codes start here. They are matched by exact value like the rest, with no
            // range arithmetic, so a code such as 39001 has no link to 6001 and each needs its own
            // case.
            case 39001://WGS66
                return DATUM_WGS_1966;
            case 39002://Fischer1960
                return DATUM_FISCHER_1960;
            case 39003://Fischer1968
                return DATUM_FISCHER_1968;
            case 39004://Fischermodified
                return DATUM_FISCHER_MOD;
            case 39005://Hough1960
                return DATUM_HOUGH_1960;
            case 39006://EverestModified,1969
                return DATUM_EVEREST_MOD_1969;
            case 39007://Walbeck
                return DATUM_WALBECK;
            case 39008://SphereAI
                return DATUM_SPHERE_AI;
            case 39201://European1979
                return DATUM_EUROPEAN_1979;
            case 39202://EverestBangladesh
                return DATUM_EVEREST_BANGLADESH;
            case 39203:
                return DATUM_EVEREST_INDIA_NEPAL;
            case 39204://Hjorsey1955
                return DATUM_HJORSEY_1955;
            case 39205://HongKong1963
                return DATUM_HONG_KONG_1963;
            case 39206://Oman
                return DATUM_OMAN;
            case 39207://SoutheastAsiaSingapore
                return DATUM_S_ASIA_SINGAPORE;
            case 39208://Ayabelle
                return DATUM_AYABELLE;
            case 39209:
                return DATUM_BISSAU;
            case 39210://Dabola
                return DATUM_DABOLA;
            case 39211://Point58
                return DATUM_POINT58;
            case 39212://BeaconE1945
                return DATUM_BEACON_E_1945;
            case 39213://TernIsland1961
                return DATUM_TERN_ISLAND_1961;
            case 39214://Astro1952
                return DATUM_ASTRO_1952;
            case 39215:
                return DATUM_BELLEVUE;
            case 39216:
                return DATUM_CANTON_1966;
            case 39217://ChathamIsland1971
                return DATUM_CHATHAM_ISLAND_1971;
            case 39218:
                return DATUM_DOS_1968;
            case 39219://EasterIsland1967
                return DATUM_EASTER_ISLAND_1967;
            case 39220:
                return DATUM_GUAM_1963;
            case 39221:
                return DATUM_GUX_1;
            case 39222://JohnstonIsland1961
                return DATUM_JOHNSTON_ISLAND_1961;
            // 39223 has no case between 39222 and 39224, so it falls to the default like any other
            // unlisted code.
            case 39224:
                return DATUM_MIDWAY_1961;
            case 39225://OldHawaiian
                return DATUM_OLD_HAWAIIAN;
            case 39226://PitcairnAstro1967
                return DATUM_PITCAIRN_1967;
            case 39227://SantoDOS1965
                return DATUM_SANTO_DOS_1965;
            case 39228://VitiLevu1916
                return DATUM_VITI_LEVU_1916;
            case 39229://WakeEniwetok1960
                return DATUM_WAKE_ENIWETOK_1960;
            case 39230:
                return DATUM_WAKE_ISLAND_1952;
            case 39231://Anna11965
                return DATUM_ANNA_1_1965;
            case 39232://Gan1970
                return DATUM_GAN_1970;
            case 39233:
                return DATUM_ISTS_073_1969;
            case 39234://Kerguelen
                return DATUM_KERGUELEN_ISLAND_1949;
            case 39235://Reunion
                return DATUM_REUNION;
            case 39236://Antigua
                return DATUM_ANTIGUA_ISLAND_1943;
            case 39237://Ascension1958
                return DATUM_ASCENSION_ISLAND_1958;
            case 39238:
                return DATUM_DOS_71_4;
            case 39239:
                return DATUM_CACANAVERAL;
            case 39240:
                return DATUM_FORT_THOMAS_1955;
            case 39241:
                return DATUM_GRACIOSA_1948;
            case 39242://Astro1968
                return DATUM_ISTS_061_1968;
            case 39243:
                return DATUM_LC5_1961;
            case 39244://MontserratIsland1958
                return DATUM_MONTSERRAT_ISLAND_1958;
            case 39245:
                return DATUM_OBSERV_METEOR_1939;
            case 39246:
                return DATUM_PICO_DE_LAS_NIEVES;
            case 39247:
                return DATUM_PORTO_SANTO_1936;
            case 39248://PuertoRico
                return DATUM_PUERTO_RICO;
            case 39249://SaoBraz
                return DATUM_SAO_BRAZ;
            case 39250:
                return DATUM_SELVAGEM_GRANDE_1938;
            case 39251:
                return DATUM_TRISTAN_1968;
            case 39252:
                return DATUM_SAMOA_1962;
            case 39253://Camp
                return DATUM_CAMP_AREA;
            case 39254:
                return DATUM_DECEPTION_ISLAND;
            case 39255://GunungSegara
                return DATUM_GUNUNG_SEGARA;
            case 39256://Indian1960
                return DATUM_INDIAN_1960;
            case 39257://S42Hungary
                return DATUM_S42_HUNGARY;
            case 39258:
                return DATUM_S_JTSK;
            case 39259:
                return DATUM_KUSAIE_1951;
            case 39260://Alaskanisland
                return DATUM_ALASKAN_ISLANDS;
            // The last three codes, 39301, 39312 and 39313, stand apart from the 39200s run. Any
            // code above 39313 or below 6001 reaches the default.
            case 39301://JapanGeodeticCoordinateSystem2000
                return DATUM_JAPAN_2000;
            case 39312:
                return DATUM_XIAN_1980;
            case 39313://China2000
                return DATUM_CHINA_2000;
            // Catches every code with no case, including 0, other negative numbers and -1 itself.
            // DATUM_USER_DEFINED comes back both for -1 and for unknown codes, so the result alone
            // does not show whether the input was recognised. Comparing the result's value() with
            // the input tells them apart: 6326 gives back 6326, -1 gives back -1, but 6026 gives
            // back -1.
            default:
                return DATUM_USER_DEFINED;
        }
    }
}
