/*
 * Maps a news edition to the regional assets used for it: an icon set plus the ids of two array
 * resources, one for the left drawer and one for categories. setRegion builds a fresh
 * RegionalAssets on every call and fills all three values from a single branch of an if-else chain
 * keyed on the edition. An edition with no branch of its own falls through to the US values, so
 * every path sets all three fields. No state is kept between calls.
 */
package com.zennero.vos.util;

import com.zennero.vos.R;
import com.zennero.vos.constants.NewsEditionEnum;
import com.zennero.vos.model.Icons;
import com.zennero.vos.model.RegionalAssets;

/**
 * Holds only the static lookup; nothing is cached, so two calls with the same edition return two
 * distinct objects holding the same values.
 */
public class RegionalUtil {

    /**
     * Expects a non-null edition, because ne.equals on null throws a NullPointerException at the
     * first test, before the default can apply. Branches are tested in source order and the first
     * match wins; since enum constants are unique, the order only changes how many comparisons
     * run.
     */
    public static RegionalAssets setRegion(NewsEditionEnum ne) {
        // A new object per call, so a caller may change the returned assets without affecting
        // later lookups.
        RegionalAssets regionalAssets = new RegionalAssets();
        // The US edition pairs the ICONS_EN icon set with the _us arrays; unlike most branches,
        // the icon constant and the array suffix do not share a name here.
        if (ne.equals(NewsEditionEnum.US)) {
            regionalAssets.setIcons(Icons.ICONS_EN);
            // R.array fields are int ids generated from resource names; only the ids are stored,
            // so resolving them into arrays is left to a caller that has a Context.
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_us);
            regionalAssets.setrArrayCategory(R.array.category_us);
        } else if (ne.equals(NewsEditionEnum.CANADAENGLISH)) {
            regionalAssets.setIcons(Icons.ICONS_CA);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_ca);
            regionalAssets.setrArrayCategory(R.array.category_ca);
        } else if (ne.equals(NewsEditionEnum.CANADAFRANCAIS)) {
            regionalAssets.setIcons(Icons.ICONS_FR_CA);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_fr_ca);
            regionalAssets.setrArrayCategory(R.array.category_fr_ca);
        } else if (ne.equals(NewsEditionEnum.UK)) {
            regionalAssets.setIcons(Icons.ICONS_UK);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_uk);
            regionalAssets.setrArrayCategory(R.array.category_uk);
        } else if (ne.equals(NewsEditionEnum.FRANCE)) {
            regionalAssets.setIcons(Icons.ICONS_FR);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_fr);
            regionalAssets.setrArrayCategory(R.array.category_fr);
        } else if (ne.equals(NewsEditionEnum.DEUTSCHLAND)) {
            regionalAssets.setIcons(Icons.ICONS_DE);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_de);
            regionalAssets.setrArrayCategory(R.array.category_de);
        } else if (ne.equals(NewsEditionEnum.AUSTRALIA)) {
            regionalAssets.setIcons(Icons.ICONS_AU);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_au);
            regionalAssets.setrArrayCategory(R.array.category_au);
        } else if (ne.equals(NewsEditionEnum.INDIA)) {
            regionalAssets.setIcons(Icons.ICONS_IN);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_in);
            regionalAssets.setrArrayCategory(R.array.category_in);
        } else if (ne.equals(NewsEditionEnum.ARGENTINA)) {
            regionalAssets.setIcons(Icons.ICONS_ES_AR);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_es_ar);
            regionalAssets.setrArrayCategory(R.array.category_es_ar);
        } else if (ne.equals(NewsEditionEnum.PORTUGAL)) {
            // The icon constant and both array names carry the same pt_pt_pt suffix; renaming a
            // resource changes its generated R field, so all three must be changed together or
            // this branch stops compiling.
            regionalAssets.setIcons(Icons.ICONS_PT_PT_PT);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_pt_pt_pt);
            regionalAssets.setrArrayCategory(R.array.category_pt_pt_pt);
        } else if (ne.equals(NewsEditionEnum.OSTERREICH)) {
            regionalAssets.setIcons(Icons.ICONS_DE_AT);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_de_at);
            regionalAssets.setrArrayCategory(R.array.category_de_at);
        } else if (ne.equals(NewsEditionEnum.BRASIL)) {
            // These resource names mix case (pt_BR_br) while the icon constant is all upper case;
            // generated R fields keep the exact case of the resource name, so a lower-case
            // spelling would not resolve.
            regionalAssets.setIcons(Icons.ICONS_PT_BR_BR);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_pt_BR_br);
            regionalAssets.setrArrayCategory(R.array.category_pt_BR_br);
        } else if (ne.equals(NewsEditionEnum.ISRAEL)) {
            regionalAssets.setIcons(Icons.ICONS_EN_IL);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_en_il);
            regionalAssets.setrArrayCategory(R.array.category_en_il);
        } else if (ne.equals(NewsEditionEnum.SVERIGE)) {
            regionalAssets.setIcons(Icons.ICONS_SV_SE);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_sv_se);
            regionalAssets.setrArrayCategory(R.array.category_sv_se);
        } else if (ne.equals(NewsEditionEnum.ITALIA)) {
            regionalAssets.setIcons(Icons.ICONS_IT);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_it);
            regionalAssets.setrArrayCategory(R.array.category_it);
        } else if (ne.equals(NewsEditionEnum.MEXICO)) {
            regionalAssets.setIcons(Icons.ICONS_ES_MX);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_es_mx);
            regionalAssets.setrArrayCategory(R.array.category_es_mx);
        } else if (ne.equals(NewsEditionEnum.PAKISTAN)) {
            regionalAssets.setIcons(Icons.ICONS_EN_PK);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_en_pk);
            regionalAssets.setrArrayCategory(R.array.category_en_pk);
        } else if (ne.equals(NewsEditionEnum.NEWZEALAND)) {
            regionalAssets.setIcons(Icons.ICONS_NZ);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_nz);
            regionalAssets.setrArrayCategory(R.array.category_nz);
        } else if (ne.equals(NewsEditionEnum.ARABWORLD)) {
            regionalAssets.setIcons(Icons.ICONS_AR_ME);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_ar_me);
            regionalAssets.setrArrayCategory(R.array.category_ar_me);
        } else if (ne.equals(NewsEditionEnum.CHINA)) {
            regionalAssets.setIcons(Icons.ICONS_CN);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_cn);
            regionalAssets.setrArrayCategory(R.array.category_cn);
        } else if (ne.equals(NewsEditionEnum.HONGKONG)) {
            regionalAssets.setIcons(Icons.ICONS_HK);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_hk);
            regionalAssets.setrArrayCategory(R.array.category_hk);
        } else if (ne.equals(NewsEditionEnum.KOREA)) {
            regionalAssets.setIcons(Icons.ICONS_KR);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_kr);
            regionalAssets.setrArrayCategory(R.array.category_kr);
        } else if (ne.equals(NewsEditionEnum.JAPAN)) {
            regionalAssets.setIcons(Icons.ICONS_JP);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_jp);
            regionalAssets.setrArrayCategory(R.array.category_jp);
        } else if (ne.equals(NewsEditionEnum.TAIWAN)) {
            regionalAssets.setIcons(Icons.ICONS_TW);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_tw);
            regionalAssets.setrArrayCategory(R.array.category_tw);
        } else if (ne.equals(NewsEditionEnum.VIETNAM)) {
            regionalAssets.setIcons(Icons.ICONS_VI_VN);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_vi_vn);
            regionalAssets.setrArrayCategory(R.array.category_vi_vn);
        } else if (ne.equals(NewsEditionEnum.RUSSIA)) {
            regionalAssets.setIcons(Icons.ICONS_RU_RU);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_ru_ru);
            regionalAssets.setrArrayCategory(R.array.category_ru_ru);
        } else if (ne.equals(NewsEditionEnum.CUBA)) {
            regionalAssets.setIcons(Icons.ICONS_ES_CU);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_es_cu);
            regionalAssets.setrArrayCategory(R.array.category_es_cu);
        } else if (ne.equals(NewsEditionEnum.SOUTHAFRICA)) {
            regionalAssets.setIcons(Icons.ICONS_EN_ZA);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_en_za);
            regionalAssets.setrArrayCategory(R.array.category_en_za);
        } else if (ne.equals(NewsEditionEnum.MALAYSIA)) {
            regionalAssets.setIcons(Icons.ICONS_EN_MY);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_en_my);
            regionalAssets.setrArrayCategory(R.array.category_en_my);
        } else if (ne.equals(NewsEditionEnum.PHILIPPINES)) {
            regionalAssets.setIcons(Icons.ICONS_EN_PH);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_en_ph);
            regionalAssets.setrArrayCategory(R.array.category_en_ph);
        } else if (ne.equals(NewsEditionEnum.POLSKA)) {
            regionalAssets.setIcons(Icons.ICONS_PL_PL);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_pl_pl);
            regionalAssets.setrArrayCategory(R.array.category_pl_pl);
        } else if (ne.equals(NewsEditionEnum.SINGAPORE)) {
            regionalAssets.setIcons(Icons.ICONS_EN_SG);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_en_sg);
            regionalAssets.setrArrayCategory(R.array.category_en_sg);
        } else if (ne.equals(NewsEditionEnum.NEDERLAND)) {
            regionalAssets.setIcons(Icons.ICONS_NL_NL);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_nl_nl);
            regionalAssets.setrArrayCategory(R.array.category_nl_nl);
        } else if (ne.equals(NewsEditionEnum.CZECHREPUBLIC)) {
            regionalAssets.setIcons(Icons.ICONS_CS_CZ);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_cs_cz);
            regionalAssets.setrArrayCategory(R.array.category_cs_cz);
        } else if (ne.equals(NewsEditionEnum.MAGYARORSZAG)) {
            regionalAssets.setIcons(Icons.ICONS_HU_HU);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_hu_hu);
            regionalAssets.setrArrayCategory(R.array.category_hu_hu);
        } else if (ne.equals(NewsEditionEnum.TURKIYE)) {
            regionalAssets.setIcons(Icons.ICONS_TR_TR);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_tr_tr);
            regionalAssets.setrArrayCategory(R.array.category_tr_tr);
        } else if (ne.equals(NewsEditionEnum.INDIAHINDI)) {
            regionalAssets.setIcons(Icons.ICONS_HL_HI);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_hl_hi);
            regionalAssets.setrArrayCategory(R.array.category_hl_hi);
        } else if (ne.equals(NewsEditionEnum.UAE)) {
            regionalAssets.setIcons(Icons.ICONS_AR_AE);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_ar_ae);
            regionalAssets.setrArrayCategory(R.array.category_ar_ae);
        } else if (ne.equals(NewsEditionEnum.IRELAND)) {
            regionalAssets.setIcons(Icons.ICONS_EN_IE);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_en_ie);
            regionalAssets.setrArrayCategory(R.array.category_en_ie);
        } else if (ne.equals(NewsEditionEnum.GREECE)) {
            regionalAssets.setIcons(Icons.ICONS_EL_GR);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_el_gr);
            regionalAssets.setrArrayCategory(R.array.category_el_gr);
        } else {
            regionalAssets.setIcons(Icons.ICONS_EN);
            regionalAssets.setrArrayLeftDrawer(R.array.left_drawer_us);
            regionalAssets.setrArrayCategory(R.array.category_us);
        }
        // Every path has set icons, left drawer and category by this point.
        return regionalAssets;
    }
}
