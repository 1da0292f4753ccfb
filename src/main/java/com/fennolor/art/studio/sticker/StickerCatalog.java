/*
 * Supplies the sticker picker's fixed data: category names, the drawable resource ids of each
 * sticker grouped by category, and the navigation menu entries for those groups. Everything is
 * static, filled either by the class initializer or afresh on each call, so no instance is needed.
 * getNavigationItems and getStickerIds list their five groups in the same order (Chinese Tattoo,
 * Eye, Hair, Heart Crown, Muscle), so menu position i and sticker row i refer to the same group.
 * The categories list uses its own, different order.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.entity.StickerCategory;
import com.fennolor.art.studio.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class StickerCatalog {//sticker tattoo eye hair heart muscle

    /**
     * Equal to the category name "Chinese Tattoo", which is also the first row of getStickerIds
     * and the first navigation item; it is public and non-final, so any class can reassign it at
     * runtime.
     */
    public static String defaultName = "Chinese Tattoo";
    /**
     * Filled once by the static block below with six entries in the order Eye, Heart Crown,
     * Muscle, Chinese Tattoo, Heart Crown, Hair, so its positions do not line up with the five
     * rows of getStickerIds or the five navigation items, and an index into one cannot be reused
     * for the other.
     */
    public static List<StickerCategory> categories = new ArrayList<>();

    /**
     * Starts false and is public and non-final, so other classes may set it; nothing in this class
     * reads it.
     */
    public static boolean enabled = false;

    static {
        categories.add(new StickerCategory("Eye"));
        categories.add(new StickerCategory("Heart Crown"));
        categories.add(new StickerCategory("Muscle"));
        categories.add(new StickerCategory("Chinese Tattoo"));
        // Second "Heart Crown" entry: ArrayList keeps duplicates, so size() counts both while an
        // indexOf-style lookup by name finds only the earlier one at index 1.
        categories.add(new StickerCategory("Heart Crown"));
        categories.add(new StickerCategory("Hair"));
    }

    /**
     * Builds a fresh two-dimensional array on every call, one row per group in menu order: Chinese
     * Tattoo has 24 ids, Eye 137, Hair 40, Heart Crown 27 and Muscle 60, 288 in all. Since each
     * call allocates anew, a caller may modify its copy without affecting others, but calling it
     * repeatedly in a loop rebuilds all 288 ints each time. Rows differ in length, so any inner
     * loop must be bounded by that row's own length.
     */
    public static int[][] getStickerIds() {
        // For example getStickerIds()[1][0] is R.drawable.sticker_eye_001 and
        // getStickerIds()[1].length is 137; any index of 137 or more in that row throws
        // ArrayIndexOutOfBoundsException.
        return new int[][]{new int[]{R.drawable.sticker_chinese_tattoo_001, R.drawable.sticker_chinese_tattoo_002, R.drawable.sticker_chinese_tattoo_003, R.drawable.sticker_chinese_tattoo_004, R.drawable.sticker_chinese_tattoo_005, R.drawable.sticker_chinese_tattoo_006, R.drawable.sticker_chinese_tattoo_007, R.drawable.sticker_chinese_tattoo_008, R.drawable.sticker_chinese_tattoo_009, R.drawable.sticker_chinese_tattoo_010, R.drawable.sticker_chinese_tattoo_011, R.drawable.sticker_chinese_tattoo_012, R.drawable.sticker_chinese_tattoo_013, R.drawable.sticker_chinese_tattoo_014, R.drawable.sticker_chinese_tattoo_015, R.drawable.sticker_chinese_tattoo_016, R.drawable.sticker_chinese_tattoo_017, R.drawable.sticker_chinese_tattoo_018, R.drawable.sticker_chinese_tattoo_019, R.drawable.sticker_chinese_tattoo_020, R.drawable.sticker_chinese_tattoo_021, R.drawable.sticker_chinese_tattoo_022, R.drawable.sticker_chinese_tattoo_023, R.drawable.sticker_chinese_tattoo_024}, new int[]{R.drawable.sticker_eye_001, R.drawable.sticker_eye_002, R.drawable.sticker_eye_003, R.drawable.sticker_eye_004, R.drawable.sticker_eye_005, R.drawable.sticker_eye_006, R.drawable.sticker_eye_007, R.drawable.sticker_eye_008, R.drawable.sticker_eye_009, R.drawable.sticker_eye_010, R.drawable.sticker_eye_011, R.drawable.sticker_eye_012, R.drawable.sticker_eye_013, R.drawable.sticker_eye_014, R.drawable.sticker_eye_015, R.drawable.sticker_eye_016, R.drawable.sticker_eye_017, R.drawable.sticker_eye_018, R.drawable.sticker_eye_019, R.drawable.sticker_eye_020, R.drawable.sticker_eye_021, R.drawable.sticker_eye_022, R.drawable.sticker_eye_023, R.drawable.sticker_eye_024, R.drawable.sticker_eye_025, R.drawable.sticker_eye_026, R.drawable.sticker_eye_027, R.drawable.sticker_eye_028, R.drawable.sticker_eye_029, R.drawable.sticker_eye_030, R.drawable.sticker_eye_031, R.drawable.sticker_eye_032, R.drawable.sticker_eye_033, R.drawable.sticker_eye_034, R.drawable.sticker_eye_035, R.drawable.sticker_eye_036, R.drawable.sticker_eye_037, R.drawable.sticker_eye_038, R.drawable.sticker_eye_039, R.drawable.sticker_eye_040, R.drawable.sticker_eye_041, R.drawable.sticker_eye_042, R.drawable.sticker_eye_043, R.drawable.sticker_eye_044, R.drawable.sticker_eye_045, R.drawable.sticker_eye_046, R.drawable.sticker_eye_047, R.drawable.sticker_eye_048, R.drawable.sticker_eye_049, R.drawable.sticker_eye_050, R.drawable.sticker_eye_051, R.drawable.sticker_eye_052, R.drawable.sticker_eye_053, R.drawable.sticker_eye_054, R.drawable.sticker_eye_055, R.drawable.sticker_eye_056, R.drawable.sticker_eye_057, R.drawable.sticker_eye_058, R.drawable.sticker_eye_059, R.drawable.sticker_eye_060, R.drawable.sticker_eye_061, R.drawable.sticker_eye_062, R.drawable.sticker_eye_063, R.drawable.sticker_eye_064, R.drawable.sticker_eye_065, R.drawable.sticker_eye_066, R.drawable.sticker_eye_067, R.drawable.sticker_eye_068, R.drawable.sticker_eye_069, R.drawable.sticker_eye_070, R.drawable.sticker_eye_071, R.drawable.sticker_eye_072, R.drawable.sticker_eye_073, R.drawable.sticker_eye_074, R.drawable.sticker_eye_075, R.drawable.sticker_eye_076, R.drawable.sticker_eye_077, R.drawable.sticker_eye_078, R.drawable.sticker_eye_079, R.drawable.sticker_eye_080, R.drawable.sticker_eye_081, R.drawable.sticker_eye_082, R.drawable.sticker_eye_083, R.drawable.sticker_eye_084, R.drawable.sticker_eye_085, R.drawable.sticker_eye_086, R.drawable.sticker_eye_087, R.drawable.sticker_eye_088, R.drawable.sticker_eye_089, R.drawable.sticker_eye_090, R.drawable.sticker_eye_091, R.drawable.sticker_eye_092, R.drawable.sticker_eye_093, R.drawable.sticker_eye_094, R.drawable.sticker_eye_095, R.drawable.sticker_eye_096, R.drawable.sticker_eye_097, R.drawable.sticker_eye_098, R.drawable.sticker_eye_099, R.drawable.sticker_eye_100, R.drawable.sticker_eye_101, R.drawable.sticker_eye_102, R.drawable.sticker_eye_103, R.drawable.sticker_eye_104, R.drawable.sticker_eye_105, R.drawable.sticker_eye_106, R.drawable.sticker_eye_107, R.drawable.sticker_eye_108, R.drawable.sticker_eye_109, R.drawable.sticker_eye_110, R.drawable.sticker_eye_111, R.drawable.sticker_eye_112, R.drawable.sticker_eye_113, R.drawable.sticker_eye_114, R.drawable.sticker_eye_115, R.drawable.sticker_eye_116, R.drawable.sticker_eye_117, R.drawable.sticker_eye_118, R.drawable.sticker_eye_119, R.drawable.sticker_eye_120, R.drawable.sticker_eye_121, R.drawable.sticker_eye_122, R.drawable.sticker_eye_123, R.drawable.sticker_eye_124, R.drawable.sticker_eye_125, R.drawable.sticker_eye_126, R.drawable.sticker_eye_127, R.drawable.sticker_eye_128, R.drawable.sticker_eye_129, R.drawable.sticker_eye_130, R.drawable.sticker_eye_131, R.drawable.sticker_eye_132, R.drawable.sticker_eye_133, R.drawable.sticker_eye_134, R.drawable.sticker_eye_135, R.drawable.sticker_eye_136, R.drawable.sticker_eye_137}, new int[]{R.drawable.sticker_hair_001, R.drawable.sticker_hair_002, R.drawable.sticker_hair_003, R.drawable.sticker_hair_004, R.drawable.sticker_hair_005, R.drawable.sticker_hair_006, R.drawable.sticker_hair_007, R.drawable.sticker_hair_008, R.drawable.sticker_hair_009, R.drawable.sticker_hair_010, R.drawable.sticker_hair_011, R.drawable.sticker_hair_012, R.drawable.sticker_hair_013, R.drawable.sticker_hair_014, R.drawable.sticker_hair_015, R.drawable.sticker_hair_016, R.drawable.sticker_hair_017, R.drawable.sticker_hair_018, R.drawable.sticker_hair_019, R.drawable.sticker_hair_020, R.drawable.sticker_hair_021, R.drawable.sticker_hair_022, R.drawable.sticker_hair_023, R.drawable.sticker_hair_024, R.drawable.sticker_hair_025, R.drawable.sticker_hair_026, R.drawable.sticker_hair_027, R.drawable.sticker_hair_028, R.drawable.sticker_hair_029, R.drawable.sticker_hair_030, R.drawable.sticker_hair_031, R.drawable.sticker_hair_032, R.drawable.sticker_hair_033, R.drawable.sticker_hair_034, R.drawable.sticker_hair_035, R.drawable.sticker_hair_036, R.drawable.sticker_hair_037, R.drawable.sticker_hair_038, R.drawable.sticker_hair_039, R.drawable.sticker_hair_040}, new int[]{R.drawable.sticker_heart_crown_001, R.drawable.sticker_heart_crown_002, R.drawable.sticker_heart_crown_003, R.drawable.sticker_heart_crown_004, R.drawable.sticker_heart_crown_005, R.drawable.sticker_heart_crown_006, R.drawable.sticker_heart_crown_007, R.drawable.sticker_heart_crown_008, R.drawable.sticker_heart_crown_009, R.drawable.sticker_heart_crown_010, R.drawable.sticker_heart_crown_011, R.drawable.sticker_heart_crown_012, R.drawable.sticker_heart_crown_013, R.drawable.sticker_heart_crown_014, R.drawable.sticker_heart_crown_015, R.drawable.sticker_heart_crown_016, R.drawable.sticker_heart_crown_017, R.drawable.sticker_heart_crown_018, R.drawable.sticker_heart_crown_019, R.drawable.sticker_heart_crown_020, R.drawable.sticker_heart_crown_021, R.drawable.sticker_heart_crown_022, R.drawable.sticker_heart_crown_023, R.drawable.sticker_heart_crown_024, R.drawable.sticker_heart_crown_025, R.drawable.sticker_heart_crown_026, R.drawable.sticker_heart_crown_027}, new int[]{R.drawable.sticker_muscle_001, R.drawable.sticker_muscle_002, R.drawable.sticker_muscle_003, R.drawable.sticker_muscle_004, R.drawable.sticker_muscle_005, R.drawable.sticker_muscle_006, R.drawable.sticker_muscle_007, R.drawable.sticker_muscle_008, R.drawable.sticker_muscle_009, R.drawable.sticker_muscle_010, R.drawable.sticker_muscle_011, R.drawable.sticker_muscle_012, R.drawable.sticker_muscle_013, R.drawable.sticker_muscle_014, R.drawable.sticker_muscle_015, R.drawable.sticker_muscle_016, R.drawable.sticker_muscle_017, R.drawable.sticker_muscle_018, R.drawable.sticker_muscle_019, R.drawable.sticker_muscle_020, R.drawable.sticker_muscle_021, R.drawable.sticker_muscle_022, R.drawable.sticker_muscle_023, R.drawable.sticker_muscle_024, R.drawable.sticker_muscle_025, R.drawable.sticker_muscle_026, R.drawable.sticker_muscle_027, R.drawable.sticker_muscle_028, R.drawable.sticker_muscle_029, R.drawable.sticker_muscle_030, R.drawable.sticker_muscle_031, R.drawable.sticker_muscle_032, R.drawable.sticker_muscle_033, R.drawable.sticker_muscle_034, R.drawable.sticker_muscle_035, R.drawable.sticker_muscle_036, R.drawable.sticker_muscle_037, R.drawable.sticker_muscle_038, R.drawable.sticker_muscle_039, R.drawable.sticker_muscle_040, R.drawable.sticker_muscle_041, R.drawable.sticker_muscle_042, R.drawable.sticker_muscle_043, R.drawable.sticker_muscle_044, R.drawable.sticker_muscle_045, R.drawable.sticker_muscle_046, R.drawable.sticker_muscle_047, R.drawable.sticker_muscle_048, R.drawable.sticker_muscle_049, R.drawable.sticker_muscle_050, R.drawable.sticker_muscle_051, R.drawable.sticker_muscle_052, R.drawable.sticker_muscle_053, R.drawable.sticker_muscle_054, R.drawable.sticker_muscle_055, R.drawable.sticker_muscle_056, R.drawable.sticker_muscle_057, R.drawable.sticker_muscle_058, R.drawable.sticker_muscle_059, R.drawable.sticker_muscle_060}};
    }

    /**
     * Returns five new enabled menu entries whose titles are resolved through context, so the
     * context must be non-null or the first getString call throws NullPointerException. Entry i
     * carries the number 1000 + i and names the same group as row i of getStickerIds; for example
     * entry 2 is Hair with 1002, matching the 40-id Hair row.
     */
    public static MenuItem[] getNavigationItems(Context context) {
        // Fixed at five slots; adding a sticker group means growing this array and the row list of
        // getStickerIds together so positions stay aligned.
        MenuItem[] collageMenuItems = new MenuItem[5];
        // The -1 argument is passed the same way to all five entries; only the title and the
        // number from 1000 to 1004 vary.
        collageMenuItems[0] = new MenuItem(context.getString(R.string.sticker_navigation_name_list_chinese_tattoo), -1, 1000);
        collageMenuItems[0].setEnabled(true);
        collageMenuItems[1] = new MenuItem(context.getString(R.string.sticker_navigation_name_list_eye), -1, 1001);
        collageMenuItems[1].setEnabled(true);
        collageMenuItems[2] = new MenuItem(context.getString(R.string.sticker_navigation_name_list_hair), -1, 1002);
        collageMenuItems[2].setEnabled(true);
        collageMenuItems[3] = new MenuItem(context.getString(R.string.sticker_navigation_name_list_heart_crown), -1, 1003);
        collageMenuItems[3].setEnabled(true);
        collageMenuItems[4] = new MenuItem(context.getString(R.string.sticker_navigation_name_list_muscle), -1, 1004);
        collageMenuItems[4].setEnabled(true);
        // A new array is built on each call, so changing its entries does not affect later
        // results.
        return collageMenuItems;
    }
}
