package com.zennero.vos.constants;

/**
 * Each constant pairs a region-prefixed key with a display label in that region's language. Labels
 * repeat across regions ("Top Stories", "Sport", "World" and others), so only the constant name
 * identifies an entry; the label cannot.
 */
public enum NewsCategoryEnum {
    /**
     * Only this entry has no region prefix. Declaration order fixes ordinal() and the order
     * values() returns, so inserting a constant mid-list shifts both for every later constant.
     */
    LATESTNEWS("Latest News"),
    USTOPSTORIES("Top Stories"), //U.S.
    USWORLD("World"), //U.S.
    US("U.S."), //U.S.
    USBUSINESS("Business"), //U.S.
    USTECHNOLOGY("Technology"), //U.S.
    USENTERTAINMENT("Entertainment"), //U.S.
    USSPORTS("Sports"), //U.S.
    USSCIENCE("Science"), //U.S.
    USHEALTH("Health"), //U.S.
    CANADAENTOPSTORIES("Top Stories"), //Canada
    CANADAENWORLD("World"), //Canada
    CANADAEN("Canada"), //Canada
    CANADAENBUSINESS("Business"), //Canada
    CANADAENTECHNOLOGY("Technology"), //Canada
    CANADAENENTERTAINMENT("Entertainment"), //Canada
    CANADAENSPORTS("Sports"), //Canada
    CANADAENSCIENCE("Science"), //Canada
    CANADAENHEALTH("Health"), //Canada
    CANADAFRTOPSTORIES("À la une"), //Canada
    CANADAFRWORLD("International"), //Canada
    CANADAFR("Canada"), //Canada
    CANADAFRBUSINESS("Économie"), //Canada
    CANADAFRSCIENCETECHNOLOGY("Science/High-Tech"), //Canada
    CANADAFRENTERTAINMENT("Culture"), //Canada
    CANADAFRSPORTS("Sport"), //Canada
    CANADAFRHEALTH("Santé"), //Canada
    UKTOPSTORIES("Top Stories"), //U.K.
    UKWORLD("World"), //U.K.
    UK("U.K."), //U.K.
    UKBUSINESS("Business"), //U.K.
    UKTECHNOLOGY("Technology"), //U.K.
    UKENTERTAINMENT("Entertainment"), //U.K.
    UKSPORTS("Sports"), //U.K.
    UKSCIENCE("Science"), //U.K.
    UKHEALTH("Health"), //U.K.
    FRANCETOPSTORIES("À la une"), //France
    FRANCERWORLD("International"), //France
    FRANCE("France"), //France
    FRANCEBUSINESS("Économie"), //France
    FRANCESCIENCETECHNOLOGY("Science/High-Tech"), //France
    FRANCEENTERTAINMENT("Culture"), //France
    FRANCESPORTS("Sport"), //France
    FRANCEHEALTH("Santé"), //France
    DEUTSCHLANDTOPSTORIES("Schlagzeilen"), //Germany
    DEUTSCHLANDWORLD("International"), //Germany
    DEUTSCHLAND("Deutschland"), //Germany
    DEUTSCHLANDBUSINESS("Wirtschaft"), //Germany
    DEUTSCHLANDSCIENCETECHNOLOGY("Wissen/Technik"), //Germany
    DEUTSCHLANDENTERTAINMENT("Unterhaltung"), //Germany
    DEUTSCHLANDSPORTS("Sport"), //Germany
    DEUTSCHLANDHEALTH("Gesundheit"), //Germany
    ESPANATOPSTORIES("Noticias destacadas"), //Spain
    ESPANAWORLD("Internacional"), //Spain
    ESPANA("España"), //Spain
    ESPANABUSINESS("Economía"), //Spain
    ESPANASCIENCETECHNOLOGY("Ciencia y Tecnología"), //Spain
    ESPANAENTERTAINMENT("Espectáculos"), //Spain
    ESPANASPORTS("Deportes"), //Spain
    ESPANAHEALTH("Salud"), //Spain
    AUSTRALIATOPSTORIES("Top Stories"), //Australia
    AUSTRALIAWORLD("World"), //Australia
    AUSTRALIA("Australia"), //Australia
    AUSTRALIABUSINESS("Business"), //Australia
    AUSTRALIATECHNOLOGY("Technology"), //Australia
    AUSTRALIAENTERTAINMENT("Entertainment"), //Australia
    AUSTRALIASPORTS("Sports"), //Australia
    AUSTRALIASCIENCE("Science"), //Australia
    AUSTRALIAHEALTH("Health"), //Australia
    INDIATOPSTORIES("Top Stories"), //India
    INDIAWORLD("World"), //India
    INDIA("India"), //India
    INDIABUSINESS("Business"), //India
    INDIATECHNOLOGY("Technology"), //India
    INDIAENTERTAINMENT("Entertainment"), //India
    INDIASPORTS("Sports"), //India
    INDIASCIENCE("Science"), //India
    INDIAHEALTH("Health"), //India
    ARGENTINATOPSTORIES("Noticias destacadas"), //Argentina
    ARGENTINAWORLD("Internacional"), //Argentina
    ARGENTINA("Argentina"), //Argentina
    ARGENTINABUSINESS("Economía"), //Argentina
    ARGENTINASCIENCETECHNOLOGY("Ciencia y Tecnología"), //Argentina
    ARGENTINAENTERTAINMENT("Espectáculos"), //Argentina
    ARGENTINASPORTS("Deportes"), //Argentina
    ARGENTINAHEALTH("Salud"), //Argentina
    PORTUGALTOPSTORIES("Notícias do dia"), //Portugal
    PORTUGALWORLD("Mundo"), //Portugal
    PORTUGAL("Portugal"), //Portugal
    PORTUGALBUSINESS("Negócios"), //Portugal
    PORTUGALSCIENCE("Ciência"), //Portugal
    PORTUGALENTERTAINMENT("Entretenimento"), //Portugal
    PORTUGALSPORTS("Desporto"), //Portugal
    PORTUGALHEALTH("Saúde"), //Portugal
    OSTERREICHTOPSTORIES("Schlagzeilen"), //Österreich
    OSTERREICHWORLD("International"), //Österreich
    OSTERREICH("Österreich"), //Österreich
    OSTERREICHBUSINESS("Wirtschaft"), //Österreich
    OSTERREICHSCIENCETECHNOLOGY("Wissen/Technik"), //Österreich
    OSTERREICHENTERTAINMENT("Unterhaltung"), //Österreich
    OSTERREICHSPORTS("Sport"), //Österreich
    OSTERREICHHEALTH("Gesundheit"), //Österreich
    BRASILTOPSTORIES("Últimas notícias"), //Brazil
    BRASILWORLD("Mundo"), //Brazil
    BRASIL("Brasil"), //Brazil
    BRASILBUSINESS("Negócios"), //Brazil
    BRASILSCIENCETECHNOLOGY("Ciência/Tecnologia"), //Brazil
    BRASILENTERTAINMENT("Entretenimento"), //Brazil
    BRASILSPORTS("Esportes"), //Brazil
    BRASILHEALTH("Saúde"), //Brazil
    /**
     * Within a region the entries do not always follow the same order as other regions, so code
     * must not assume a fixed position for a topic within a region.
     */
    ISRAELTOPSTORIES("בראש החדשות"), //Israel
    ISRAEL("ישראל"), //Israel
    ISRAELWORLD("עולם"), //Israel
    ISRAELBUSINESS("עסקים"), //Israel
    ISRAELSCIENCETECHNOLOGY("מדע/טכנולוגיה"), //Israel
    ISRAELENTERTAINMENT("תרבות ובידור"), //Israel
    ISRAELSPORTS("ספורט"), //Israel
    ISRAELHEALTH("בריאות"), //Israel
    SVERIGETOPSTORIES("Huvudnyheter"), //Sverige
    SVERIGEWORLD("Världen"), //Sverige
    SVERIGE("Sverige"), //Sverige
    SVERIGEBUSINESS("Ekonomi"), //Sverige
    SVERIGESCIENCETECHNOLOGY("Vetenskap & teknik"), //Sverige
    SVERIGEENTERTAINMENT("Nöje"), //Sverige
    SVERIGESPORTS("Sport"), //Sverige
    SVERIGEHEALTH("Hälsa"), //Sverige
    ITALIATOPSTORIES("Prima pagina"), //Italy
    ITALIAWORLD("Esteri"), //Italy
    ITALIA("Italia"), //Italy
    ITALIABUSINESS("Economia"), //Italy
    ITALIASCIENCETECHNOLOGY("Scienza e tecnologia"), //Italy
    ITALIAENTERTAINMENT("Spettacoli"), //Italy
    ITALIASPORTS("Sport"), //Italy
    ITALIAHEALTH("Salute"), //Italy
    MEXICOTOPSTORIES("Noticias destacadas"), //Mexico
    MEXICOWORLD("Internacional"), //Mexico
    MEXICO("México"), //Mexico
    MEXICOBUSINESS("Economía"), //Mexico
    MEXICOSCIENCETECHNOLOGY("Ciencia y Tecnología"), //Mexico
    MEXICOENTERTAINMENT("Espectáculos"), //Mexico
    MEXICOSPORTS("Deportes"), //Mexico
    MEXICOHEALTH("Salud"), //Mexico
    PAKISTANTOPSTORIES("Top Stories"), //Pakistan
    PAKISTANWORLD("World"), //Pakistan
    PAKISTAN("Pakistan"), //Pakistan
    PAKISTANBUSINESS("Business"), //Pakistan
    PAKISTANTECHNOLOGY("Technology"), //Pakistan
    PAKISTANENTERTAINMENT("Entertainment"), //Pakistan
    PAKISTANSPORTS("Sports"), //Pakistan
    PAKISTANSCIENCE("Science"), //Pakistan
    PAKISTANHEALTH("Health"), //Pakistan
    NEWZEALANDTOPSTORIES("Top Stories"), //New Zealand
    NEWZEALANDWORLD("World"), //New Zealand
    NEWZEALAND("New Zealand"), //New Zealand
    NEWZEALANDBUSINESS("Business"), //New Zealand
    NEWZEALANDTECHNOLOGY("Technology"), //New Zealand
    NEWZEALANDENTERTAINMENT("Entertainment"), //New Zealand
    NEWZEALANDSPORTS("Sports"), //New Zealand
    NEWZEALANDSCIENCE("Science"), //New Zealand
    NEWZEALANDHEALTH("Health"), //New Zealand
    ARABWORLDTOPSTORIES("أهم الأخبار"), //Arab world
    ARABWORLDWORLD("العالم"), //Arab world
    ARABWORLD("العالم العربي"), //Arab world
    ARABWORLDBUSINESS("أعمال"), //Arab world
    ARABWORLDSCIENCETECHNOLOGY("علوم/تكنولوجيا"), //Arab world
    ARABWORLDENTERTAINMENT("ترفيه"), //Arab world
    ARABWORLDSPORTS("رياضة"), //Arab world
    ARABWORLDHEALTH("صحة"), //Arab world
    CHINATOPSTORIES("焦点新闻"), //China
    CHINAWORLD("国际/港台"), //China
    CHINA("内地"), //China
    CHINABUSINESS("财经"), //China
    CHINAENTERTAINMENT("娱乐"), //China
    CHINATECHNOLOGY("科技"), //China
    CHINASPORTS("体育"), //China
    HONGKONGTOPSTORIES("焦點新聞"), //HongKong
    HONGKONGWORLD("國際"), //HongKong
    HONGKONG("香港"), //HongKong
    HONGKONGSTRAIT("兩岸"), //HongKong
    HONGKONGBUSINESS("財經"), //HongKong
    HONGKONGSPORTS("體育"), //HongKong
    HONGKONGENTERTAINMENT("娛樂"), //HongKong
    HONGKONGTECHNOLOGY("科技"), //HongKong
    KOREATOPSTORIES("주요 뉴스"), //Korea
    KOREAWORLD("정치"), //Korea
    KOREAECONOMY("경제"), //Korea
    KOREABUSINESS("사회"), //Korea
    KOREASCIENCE("문화/생활"), //Korea
    KOREAINTERNATIONAL("국제"), //Korea
    KOREASCIENCETECHNOLOGY("과학기술"), //Korea
    KOREAENTERTAINMENT("연예"), //Korea
    KOREASPORTS("스포츠"), //Korea
    JAPANTOPSTORIES("トップニュース"), //Japan
    JAPAN("社会"), //Japan
    JAPANWORLD("国際"), //Japan
    JAPANBUSINESS("ビジネス"), //Japan
    JAPANPOLITICS("政治"), //Japan
    JAPANENTERTAINMENT("エンタメ"), //Japan
    JAPANSPORTS("スポーツ"), //Japan
    JAPANTECHNOLOGY("テクノロジー"), //Japan
    TAIWANTOPSTORIES("焦點新聞"), //Taiwan
    TAIWANWORLD("國際"), //Taiwan
    TAIWAN("台灣"), //Taiwan
    TAIWANBUSINESS("財經"), //Taiwan
    TAIWANTECHNOLOGY("科技"), //Taiwan
    TAIWANSPORTS("體育"), //Taiwan
    TAIWANENTERTAINMENT("娛樂"), //Taiwan
    TAIWANSTRAIT("兩岸"), //Taiwan
    TAIWANSOCIAL("社會"), //Taiwan
    TAIWANHEALTH("健康"), //Taiwan
    VIETNAMTOPSTORIES("Tin bài hàng đầu"), //Vietnam
    VIETNAMWORLD("Thế giới"), //Vietnam
    VIETNAM("Việt Nam"), //Vietnam
    VIETNAMBUSINESS("Kinh doanh"), //Vietnam
    VIETNAMENTERTAINMENT("Giải trí"), //Vietnam
    VIETNAMSPORTS("Thể thao"), //Vietnam
    RUSSIATOPSTORIES("Главные новости"), //Russia
    RUSSIAWORLD("В мире"), //Russia
    RUSSIA("Россия"), //Russia
    RUSSIABUSINESS("Бизнес"), //Russia
    RUSSIASCIENCETECHNOLOGY("Наука и техника"), //Russia
    RUSSIAENTERTAINMENT("Культура"), //Russia
    RUSSIASPORTS("Спорт"), //Russia
    RUSSIAHEALTH("Здоровье"), //Russia
    CUBATOPSTORIES("Noticias destacadas"), //Cuba
    CUBAWORLD("Internacional"), //Cuba
    CUBA("Cuba"), //Cuba
    CUBABUSINESS("Economía"), //Cuba
    CUBASCIENCETECHNOLOGY("Ciencia y Tecnología"), //Cuba
    CUBAENTERTAINMENT("Espectáculos"), //Cuba
    CUBASPORTS("Deportes"), //Cuba
    CUBAHEALTH("Salud"), //Cuba
    SOUTHAFRICATOPSTORIES("Top Stories"), //South Africa
    SOUTHAFRICAWORLD("World"), //South Africa
    SOUTHAFRICAAFRICA("Africa"), //South Africa
    SOUTHAFRICA("South Africa"), //South Africa
    SOUTHAFRICABUSINESS("Business"), //South Africa
    SOUTHAFRICATECHNOLOGY("Technology"), //South Africa
    SOUTHAFRICAENTERTAINMENT("Entertainment"), //South Africa
    SOUTHAFRICASPORTS("Sports"), //South Africa
    SOUTHAFRICASCIENCE("Science"), //South Africa
    SOUTHAFRICAHEALTH("Health"), //South Africa
    MALAYSIATOPSTORIES("Top Stories"), //Malaysia
    MALAYSIASOUTHEASTASIA("Southeast Asia"), //Malaysia
    MALAYSIA("Malaysia"), //Malaysia
    MALAYSIAWORLD("World"), //Malaysia
    MALAYSIABUSINESS("Business"), //Malaysia
    MALAYSIATECHNOLOGY("Technology"), //Malaysia
    MALAYSIASPORTS("Sports"), //Malaysia
    MALAYSIAENTERTAINMENT("Entertainment"), //Malaysia
    MALAYSIASCIENCE("Science"), //Malaysia
    MALAYSIAHEALTH("Health"), //Malaysia
    PHILIPPINESTOPSTORIES("Top Stories"), // Philippines
    PHILIPPINES("Philippines"), // Philippines
    PHILIPPINESSOUTHEASTASIA("Southeast Asia"), // Philippines
    PHILIPPINESWORLD("World"), // Philippines
    PHILIPPINESBUSINESS("Business"), // Philippines
    PHILIPPINESTECHNOLOGY("Technology"), // Philippines
    PHILIPPINESSPORTS("Sports"), // Philippines
    PHILIPPINESENTERTAINMENT("Entertainment"), // Philippines
    PHILIPPINESSCIENCE("Science"), // Philippines
    PHILIPPINESHEALTH("Health"), //Philippines
    POLSKATOPSTORIES("Najważniejsze artykuły"), //Poland
    POLSKAWORLD("Ze świata"), //Poland
    POLSKA("Polska"), //Poland
    POLSKABUSINESS("Gospodarka"), //Poland
    POLSKASCIENCETECHNOLOGY("Nauka/technika"), //Poland
    POLSKASPORTS("Sport"), //Poland
    POLSKAENTERTAINMENT("Rozrywka"), //Poland
    SINGAPORETOPSTORIES("Top Stories"), // Singapore
    SINGAPORE("Singapore"), // Singapore
    SINGAPORESOUTHEASTASIA("Southeast Asia"), // Singapore
    SINGAPOREWORLD("World"), // Singapore
    SINGAPOREBUSINESS("Business"), // Singapore
    SINGAPORETECHNOLOGY("Technology"), // Singapore
    SINGAPORESPORTS("Sports"), // Singapore
    SINGAPOREENTERTAINMENT("Entertainment"), // Singapore
    SINGAPORESCIENCE("Science"), // Singapore
    SINGAPOREHEALTH("Health"), //Singapore
    NEDERLANDTOPSTORIES("Belangrijke artikelen"), //Nederland
    NEDERLANDWORLD("Buitenland"), //Nederland
    NEDERLAND("Nederland"), //Nederland
    NEDERLANDBUSINESS("Economie"), //Nederland
    NEDERLANDSCIENCETECHNOLOGY("Wetenschap/techniek"), //Nederland
    NEDERLANDENTERTAINMENT("Entertainment"), //Nederland
    NEDERLANDSPORTS("Sport"), //Nederland
    NEDERLANDHEALTH("Gezondheid"), //Nederland
    CZECHREPUBLICTOPSTORIES("Hlavní události"), //Czech Republic
    CZECHREPUBLICWORLD("Svět"), //Czech Republic
    CZECHREPUBLIC("Domov"), //Czech Republic
    CZECHREPUBLICBUSINESS("Podnikání"), //Czech Republic
    CZECHREPUBLICSCIENCETECHNOLOGY("Věda/technika"), //Czech Republic
    CZECHREPUBLICENTERTAINMENT("Kultura a šoubyznys"), //Czech Republic
    CZECHREPUBLICSPORTS("Sport"), //Czech Republic
    CZECHREPUBLICLIFE("Život"), //Czech Republic
    MAGYARORSZAGTOPSTORIES("Vezető hírek"), //Magyarorszag
    MAGYARORSZAGWORLD("Nemzetközi"), //Magyarorszag
    MAGYARORSZAG("Magyarország"), //Magyarorszag
    MAGYARORSZAGBUSINESS("Üzleti élet"), //Magyarorszag
    MAGYARORSZAGSCIENCETECHNOLOGY("Tudomány/technológia"), //Magyarorszag
    MAGYARORSZAGENTERTAINMENT("Kultúra/szórakozás"), //Magyarorszag
    MAGYARORSZAGSPORTS("Sport"), //Magyarorszag
    TURKIYETOPSTORIES("En Çok Okunan Haberler"), // Turkiye
    TURKIYEWORLD("Dünya"), // Turkiye
    TURKIYE("Türkiye"), // Turkiye
    TURKIYEBUSINESS("Ekonomi"), // Turkiye
    TURKIYESCIENCETECHNOLOGY("Bilim/Teknoloji"), // Turkiye
    TURKIYEENTERTAINMENT("Magazin"), // Turkiye
    TURKIYESPORTS("Spor"), // Turkiye
    TURKIYEHEALTH("Sağlık"), //Turkiye
    INDIAHINDITOPSTORIES("सुर्खियां"), //India (Hindi)
    INDIAHINDIWORLD("विश्व"), //India (Hindi)
    INDIAHINDI("भारत"), //India (Hindi)
    INDIAHINDIBUSINESS("व्यवसाय"), //India (Hindi)
    INDIAHINDIENTERTAINMENT("मनोरंजन"), //India (Hindi)
    INDIAHINDISPORTS("खेलकूद"), //India (Hindi)
    UAETOPSTORIES("أهم الأخبار"), //UAE
    UAE("أخبار محلية"), //UAE
    UAEARABWORLD("العالم العربي"), //UAE
    UAEWORLD("العالم"), //UAE
    UAEBUSINESS("أعمال"), //UAE
    UAESCIENCETECHNOLOGY("علوم/تكنولوجيا"), //UAE
    UAEENTERTAINMENT("ترفيه"), //UAE
    UAESPORTS("رياضة"), //UAE
    UAEHEALTH("صحة"), //UAE
    IRELANDTOPSTORIES("Top Stories"), // Ireland
    IRELANDWORLD("World"), // Ireland
    IRELAND("Ireland"), // Ireland
    IRELANDBUSINESS("Business"), // Ireland
    IRELANDTECHNOLOGY("Technology"), // Ireland
    IRELANDENTERTAINMENT("Entertainment"), // Ireland
    IRELANDSPORTS("Sports"), // Ireland
    IRELANDSCIENCE("Science"), // Ireland
    IRELANDHEALTH("Health"), //Ireland
    GREECETOPSTORIES("Κυριότερες ειδήσεις"), //Greece
    GREECEWORLD("Κόσμος"), //Greece
    GREECE("Ελλάδα"), //Greece
    GREECEBUSINESS("Επιχειρήσεις"), //Greece
    GREECEENTERTAINMENT("Ψυχαγωγία"), //Greece
    GREECESPORTS("Αθλητικά"), //Greece
    GREECESCIENCETECHNOLOGY("Επιστήμη και τεχνολογία"), //Greece
    /**
     * The semicolon ends the constant list. New constants go before it, and the last one must keep
     * the semicolon.
     */
    GREECEPOLITICS("Πολιτική"); //Greece
    
    /**
     * The display label as given to the constructor. It may contain non-Latin scripts and accented
     * letters, so anything that stores or shows it must handle full Unicode.
     */
    private final String value;
    
    private NewsCategoryEnum(String value) {
        this.value = value;
    }
    
    /**
     * Returns the label, not a key. Because labels repeat, a reverse lookup by this value would be
     * ambiguous. For example, "Top Stories" belongs to USTOPSTORIES, CANADAENTOPSTORIES,
     * UKTOPSTORIES and several others.
     */
    public String getValue() {
        return value;
    }
    
    /**
     * Same result as name(). findByAbbr matches against this, so renaming a constant changes which
     * input strings resolve to it.
     */
    public String getName() {
        return this.name();
    }
    
    /**
     * Resolves a constant by its name, ignoring case, and never by its label. "ustopstories" and
     * "USTopStories" both return USTOPSTORIES, while "Top Stories" returns null. A null argument
     * throws NullPointerException, because equalsIgnoreCase is called on it. An empty string
     * matches nothing and returns null.
     */
    public static NewsCategoryEnum findByAbbr(String abbr){
        // values() builds a new array on each call, and the scan is linear over every constant.
        // Constant names are unique, so at most one entry can match, and the first hit is
        // returned.
        for(NewsCategoryEnum v : values()){
            // String.equalsIgnoreCase folds case character by character without using the default
            // locale, so the result does not change with the JVM's locale setting.
            if( abbr.equalsIgnoreCase(v.getName())){
                return v;
            }
        }
        // No constant has this name. Callers must check for null before using the result.
        return null;
    }
}
