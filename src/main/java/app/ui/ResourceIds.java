/*
 * Holds a fixed table of 45 integer id arrays, ATTRS_01 to ATTRS_45, together with named positions
 * into them. There are no methods, so nothing here reads or changes the table; any class can reach
 * it because every member is public static. Each constant ATTRS_NN_INDEX_K has the value K and
 * names position K of array ATTRS_NN, so a caller writes ATTRS_NN[ATTRS_NN_INDEX_K] to get one id.
 * A position is meaningful only against its own array. Every array is stored in ascending order,
 * and inserting or removing an entry shifts every later position that the constants name.
 */
package app.ui;

/** Attribute id arrays and the indexes of their entries within those arrays. */
public final class ResourceIds {
   /**
    * Each INDEX constant is a compile-time constant, so Java copies its value into every class
    * that uses it when that class is compiled. A changed value reaches those callers only after
    * they are recompiled. The declarations are not grouped by array, so the array a constant
    * belongs to comes from its name, not from where it sits in this list.
    */
   public static final int ATTRS_04_INDEX_6 = 6;
   /**
    * Worked example: ATTRS_08[ATTRS_08_INDEX_20] is 2130903197. Counting from 0, the seven ids
    * below 2130903180 fill positions 0 to 6. The run 2130903180, 2130903181, 2130903184 and onward
    * then reaches 2130903197 at position 20.
    */
   public static final int ATTRS_08_INDEX_20 = 20;
   public static final int ATTRS_13_INDEX_11 = 11;
   public static final int ATTRS_23_INDEX_3 = 3;
   /**
    * ATTRS_28 and ATTRS_29 hold the same two ids in the same order, so ATTRS_28_INDEX_1 and
    * ATTRS_29_INDEX_1 both reach 2130903966. The two constants stay interchangeable only while
    * both arrays keep that order.
    */
   public static final int ATTRS_28_INDEX_1 = 1;
   public static final int ATTRS_38_INDEX_6 = 6;
   public static final int ATTRS_42_INDEX_1 = 1;
   /**
    * ATTRS_44 is the longest array, with 63 entries at positions 0 to 62.
    * ATTRS_44[ATTRS_44_INDEX_37] yields 2130903458.
    */
   public static final int ATTRS_44_INDEX_37 = 37;
   public static final int ATTRS_04_INDEX_7 = 7;
   public static final int ATTRS_08_INDEX_21 = 21;
   public static final int ATTRS_13_INDEX_12 = 12;
   public static final int ATTRS_23_INDEX_4 = 4;
   public static final int ATTRS_38_INDEX_7 = 7;
   public static final int ATTRS_42_INDEX_2 = 2;
   public static final int ATTRS_44_INDEX_38 = 38;
   public static final int ATTRS_04_INDEX_8 = 8;
   public static final int ATTRS_08_INDEX_22 = 22;
   public static final int ATTRS_13_INDEX_13 = 13;
   public static final int ATTRS_23_INDEX_5 = 5;
   /**
    * Reads 2130903166, the first entry of ATTRS_29 and also of ATTRS_28.
    */
   public static final int ATTRS_29_INDEX_0 = 0;
   public static final int ATTRS_38_INDEX_8 = 8;
   public static final int ATTRS_42_INDEX_3 = 3;
   public static final int ATTRS_44_INDEX_39 = 39;
   public static final int ATTRS_08_INDEX_23 = 23;
   public static final int ATTRS_13_INDEX_14 = 14;
   public static final int ATTRS_23_INDEX_6 = 6;
   public static final int ATTRS_29_INDEX_1 = 1;
   public static final int ATTRS_38_INDEX_9 = 9;
   public static final int ATTRS_42_INDEX_4 = 4;
   public static final int ATTRS_44_INDEX_40 = 40;
   /**
    * ATTRS_05 has twelve entries, and its constants name every position from 0 to 11 without a
    * gap.
    */
   public static final int ATTRS_05_INDEX_0 = 0;
   public static final int ATTRS_08_INDEX_24 = 24;
   public static final int ATTRS_13_INDEX_15 = 15;
   public static final int ATTRS_23_INDEX_7 = 7;
   public static final int ATTRS_42_INDEX_5 = 5;
   public static final int ATTRS_44_INDEX_41 = 41;
   public static final int ATTRS_05_INDEX_1 = 1;
   public static final int ATTRS_08_INDEX_25 = 25;
   public static final int ATTRS_13_INDEX_16 = 16;
   public static final int ATTRS_23_INDEX_8 = 8;
   public static final int ATTRS_30_INDEX_0 = 0;
   public static final int ATTRS_39_INDEX_0 = 0;
   public static final int ATTRS_42_INDEX_6 = 6;
   public static final int ATTRS_44_INDEX_42 = 42;
   public static final int ATTRS_05_INDEX_2 = 2;
   public static final int ATTRS_08_INDEX_26 = 26;
   public static final int ATTRS_23_INDEX_9 = 9;
   public static final int ATTRS_30_INDEX_1 = 1;
   public static final int ATTRS_39_INDEX_1 = 1;
   public static final int ATTRS_42_INDEX_7 = 7;
   public static final int ATTRS_44_INDEX_43 = 43;
   public static final int ATTRS_05_INDEX_3 = 3;
   public static final int ATTRS_08_INDEX_27 = 27;
   /**
    * ATTRS_14 has two entries, so only positions 0 and 1 are valid. A larger value would throw
    * ArrayIndexOutOfBoundsException when used as a subscript.
    */
   public static final int ATTRS_14_INDEX_0 = 0;
   public static final int ATTRS_23_INDEX_10 = 10;
   public static final int ATTRS_39_INDEX_2 = 2;
   public static final int ATTRS_42_INDEX_8 = 8;
   public static final int ATTRS_44_INDEX_44 = 44;
   public static final int ATTRS_05_INDEX_4 = 4;
   public static final int ATTRS_08_INDEX_28 = 28;
   public static final int ATTRS_14_INDEX_1 = 1;
   public static final int ATTRS_23_INDEX_11 = 11;
   public static final int ATTRS_31_INDEX_0 = 0;
   public static final int ATTRS_39_INDEX_3 = 3;
   public static final int ATTRS_42_INDEX_9 = 9;
   public static final int ATTRS_44_INDEX_45 = 45;
   public static final int ATTRS_05_INDEX_5 = 5;
   public static final int ATTRS_08_INDEX_29 = 29;
   public static final int ATTRS_23_INDEX_12 = 12;
   public static final int ATTRS_31_INDEX_1 = 1;
   public static final int ATTRS_39_INDEX_4 = 4;
   public static final int ATTRS_42_INDEX_10 = 10;
   public static final int ATTRS_44_INDEX_46 = 46;
   public static final int ATTRS_05_INDEX_6 = 6;
   public static final int ATTRS_08_INDEX_30 = 30;
   public static final int ATTRS_15_INDEX_0 = 0;
   public static final int ATTRS_23_INDEX_13 = 13;
   public static final int ATTRS_31_INDEX_2 = 2;
   public static final int ATTRS_39_INDEX_5 = 5;
   /**
    * ATTRS_42 keeps its twelve ids below 2130903000 at positions 0 to 11. ATTRS_42_INDEX_12 is
    * therefore the first position holding a larger id, 2130903435, and ATTRS_42_INDEX_14 reaches
    * 2130903875.
    */
   public static final int ATTRS_42_INDEX_12 = 12;
   public static final int ATTRS_44_INDEX_47 = 47;
   public static final int ATTRS_05_INDEX_7 = 7;
   public static final int ATTRS_08_INDEX_31 = 31;
   /**
    * ATTRS_15 has six entries. Its constants name positions 0, 2, 3, 4 and 5, so
    * ATTRS_15[ATTRS_15_INDEX_2] is 2130903398.
    */
   public static final int ATTRS_15_INDEX_2 = 2;
   public static final int ATTRS_23_INDEX_14 = 14;
   public static final int ATTRS_39_INDEX_6 = 6;
   public static final int ATTRS_42_INDEX_14 = 14;
   public static final int ATTRS_44_INDEX_48 = 48;
   public static final int ATTRS_05_INDEX_8 = 8;
   public static final int ATTRS_08_INDEX_32 = 32;
   public static final int ATTRS_15_INDEX_3 = 3;
   public static final int ATTRS_23_INDEX_15 = 15;
   public static final int ATTRS_32_INDEX_0 = 0;
   public static final int ATTRS_39_INDEX_9 = 9;
   public static final int ATTRS_44_INDEX_49 = 49;
   public static final int ATTRS_05_INDEX_9 = 9;
   public static final int ATTRS_08_INDEX_33 = 33;
   public static final int ATTRS_15_INDEX_4 = 4;
   public static final int ATTRS_23_INDEX_16 = 16;
   public static final int ATTRS_32_INDEX_1 = 1;
   public static final int ATTRS_39_INDEX_10 = 10;
   public static final int ATTRS_43_INDEX_0 = 0;
   public static final int ATTRS_44_INDEX_50 = 50;
   public static final int ATTRS_05_INDEX_10 = 10;
   public static final int ATTRS_08_INDEX_34 = 34;
   public static final int ATTRS_15_INDEX_5 = 5;
   /**
    * ATTRS_23[19] is 2130903827. The same id sits at ATTRS_27[10] and ATTRS_39[9], which shows
    * that equal ids get different positions in different arrays.
    */
   public static final int ATTRS_23_INDEX_19 = 19;
   public static final int ATTRS_32_INDEX_2 = 2;
   public static final int ATTRS_44_INDEX_51 = 51;
   public static final int ATTRS_05_INDEX_11 = 11;
   public static final int ATTRS_08_INDEX_35 = 35;
   public static final int ATTRS_23_INDEX_20 = 20;
   public static final int ATTRS_40_INDEX_0 = 0;
   /**
    * ATTRS_44[0] is 16842766, the smallest id in that array and also the first entry of ATTRS_17.
    */
   public static final int ATTRS_44_INDEX_0 = 0;
   public static final int ATTRS_44_INDEX_52 = 52;
   public static final int ATTRS_08_INDEX_36 = 36;
   public static final int ATTRS_16_INDEX_0 = 0;
   public static final int ATTRS_33_INDEX_0 = 0;
   public static final int ATTRS_40_INDEX_1 = 1;
   public static final int ATTRS_44_INDEX_1 = 1;
   /**
    * Position 55 of ATTRS_44 holds 2130903813. The two entries before it, 2130903779 and
    * 2130903782, sit at positions 53 and 54.
    */
   public static final int ATTRS_44_INDEX_55 = 55;
   public static final int ATTRS_06_INDEX_0 = 0;
   public static final int ATTRS_08_INDEX_37 = 37;
   public static final int ATTRS_16_INDEX_1 = 1;
   public static final int ATTRS_24_INDEX_0 = 0;
   public static final int ATTRS_40_INDEX_2 = 2;
   public static final int ATTRS_44_INDEX_2 = 2;
   public static final int ATTRS_44_INDEX_56 = 56;
   public static final int ATTRS_06_INDEX_1 = 1;
   public static final int ATTRS_08_INDEX_39 = 39;
   public static final int ATTRS_24_INDEX_1 = 1;
   public static final int ATTRS_34_INDEX_0 = 0;
   public static final int ATTRS_40_INDEX_3 = 3;
   public static final int ATTRS_44_INDEX_3 = 3;
   public static final int ATTRS_44_INDEX_57 = 57;
   public static final int ATTRS_06_INDEX_2 = 2;
   public static final int ATTRS_08_INDEX_40 = 40;
   public static final int ATTRS_17_INDEX_0 = 0;
   public static final int ATTRS_24_INDEX_2 = 2;
   public static final int ATTRS_34_INDEX_1 = 1;
   public static final int ATTRS_40_INDEX_4 = 4;
   public static final int ATTRS_44_INDEX_4 = 4;
   public static final int ATTRS_44_INDEX_58 = 58;
   public static final int ATTRS_06_INDEX_3 = 3;
   public static final int ATTRS_08_INDEX_41 = 41;
   public static final int ATTRS_17_INDEX_1 = 1;
   public static final int ATTRS_34_INDEX_2 = 2;
   public static final int ATTRS_40_INDEX_5 = 5;
   public static final int ATTRS_44_INDEX_5 = 5;
   public static final int ATTRS_44_INDEX_59 = 59;
   public static final int ATTRS_06_INDEX_4 = 4;
   public static final int ATTRS_17_INDEX_2 = 2;
   public static final int ATTRS_25_INDEX_1 = 1;
   public static final int ATTRS_34_INDEX_3 = 3;
   public static final int ATTRS_40_INDEX_6 = 6;
   public static final int ATTRS_44_INDEX_6 = 6;
   public static final int ATTRS_44_INDEX_60 = 60;
   public static final int ATTRS_06_INDEX_5 = 5;
   /**
    * Reads ATTRS_09[0], which is 2130903179, the smallest of that array's seven ids.
    */
   public static final int ATTRS_09_INDEX_0 = 0;
   public static final int ATTRS_17_INDEX_3 = 3;
   public static final int ATTRS_25_INDEX_2 = 2;
   public static final int ATTRS_34_INDEX_4 = 4;
   public static final int ATTRS_40_INDEX_7 = 7;
   public static final int ATTRS_44_INDEX_7 = 7;
   public static final int ATTRS_44_INDEX_61 = 61;
   public static final int ATTRS_06_INDEX_6 = 6;
   public static final int ATTRS_09_INDEX_1 = 1;
   public static final int ATTRS_17_INDEX_4 = 4;
   public static final int ATTRS_25_INDEX_3 = 3;
   public static final int ATTRS_34_INDEX_5 = 5;
   public static final int ATTRS_44_INDEX_8 = 8;
   public static final int ATTRS_44_INDEX_62 = 62;
   public static final int ATTRS_06_INDEX_7 = 7;
   public static final int ATTRS_09_INDEX_2 = 2;
   public static final int ATTRS_17_INDEX_5 = 5;
   public static final int ATTRS_25_INDEX_4 = 4;
   public static final int ATTRS_34_INDEX_6 = 6;
   public static final int ATTRS_41_INDEX_0 = 0;
   public static final int ATTRS_44_INDEX_9 = 9;
   public static final int ATTRS_06_INDEX_8 = 8;
   public static final int ATTRS_09_INDEX_3 = 3;
   public static final int ATTRS_17_INDEX_6 = 6;
   /**
    * ATTRS_25[ATTRS_25_INDEX_6] is 2130903752. ATTRS_25 has ten entries, and its constants skip
    * positions 0 and 5.
    */
   public static final int ATTRS_25_INDEX_6 = 6;
   public static final int ATTRS_34_INDEX_7 = 7;
   public static final int ATTRS_41_INDEX_1 = 1;
   public static final int ATTRS_44_INDEX_10 = 10;
   public static final int ATTRS_45_INDEX_0 = 0;
   public static final int ATTRS_06_INDEX_9 = 9;
   public static final int ATTRS_09_INDEX_4 = 4;
   public static final int ATTRS_17_INDEX_7 = 7;
   public static final int ATTRS_25_INDEX_7 = 7;
   public static final int ATTRS_34_INDEX_8 = 8;
   public static final int ATTRS_41_INDEX_2 = 2;
   public static final int ATTRS_44_INDEX_11 = 11;
   public static final int ATTRS_45_INDEX_1 = 1;
   public static final int ATTRS_01_INDEX_0 = 0;
   public static final int ATTRS_06_INDEX_10 = 10;
   public static final int ATTRS_09_INDEX_5 = 5;
   public static final int ATTRS_17_INDEX_8 = 8;
   public static final int ATTRS_25_INDEX_8 = 8;
   public static final int ATTRS_34_INDEX_9 = 9;
   public static final int ATTRS_41_INDEX_3 = 3;
   public static final int ATTRS_44_INDEX_12 = 12;
   public static final int ATTRS_45_INDEX_2 = 2;
   public static final int ATTRS_01_INDEX_1 = 1;
   public static final int ATTRS_06_INDEX_11 = 11;
   public static final int ATTRS_09_INDEX_6 = 6;
   public static final int ATTRS_17_INDEX_9 = 9;
   public static final int ATTRS_25_INDEX_9 = 9;
   public static final int ATTRS_34_INDEX_10 = 10;
   public static final int ATTRS_41_INDEX_4 = 4;
   public static final int ATTRS_44_INDEX_13 = 13;
   public static final int ATTRS_01_INDEX_2 = 2;
   public static final int ATTRS_17_INDEX_10 = 10;
   public static final int ATTRS_34_INDEX_11 = 11;
   public static final int ATTRS_41_INDEX_5 = 5;
   public static final int ATTRS_44_INDEX_14 = 14;
   /**
    * ATTRS_01[3] is 2130903367. The same id is ATTRS_05[1], ATTRS_17[4], ATTRS_23[9], ATTRS_34[3]
    * and ATTRS_40[6], so each index constant is valid only for the array named in it.
    */
   public static final int ATTRS_01_INDEX_3 = 3;
   /**
    * Of ATTRS_07's thirteen positions, only position 3 has a named constant. ATTRS_07[3] is
    * 2130903169.
    */
   public static final int ATTRS_07_INDEX_3 = 3;
   public static final int ATTRS_10_INDEX_0 = 0;
   public static final int ATTRS_17_INDEX_11 = 11;
   public static final int ATTRS_26_INDEX_0 = 0;
   public static final int ATTRS_34_INDEX_12 = 12;
   public static final int ATTRS_41_INDEX_6 = 6;
   public static final int ATTRS_44_INDEX_15 = 15;
   public static final int ATTRS_01_INDEX_4 = 4;
   public static final int ATTRS_10_INDEX_1 = 1;
   public static final int ATTRS_17_INDEX_12 = 12;
   public static final int ATTRS_26_INDEX_1 = 1;
   public static final int ATTRS_34_INDEX_13 = 13;
   public static final int ATTRS_41_INDEX_7 = 7;
   public static final int ATTRS_44_INDEX_16 = 16;
   public static final int ATTRS_01_INDEX_5 = 5;
   public static final int ATTRS_08_INDEX_0 = 0;
   public static final int ATTRS_10_INDEX_2 = 2;
   /**
    * ATTRS_17 has seventeen entries. ATTRS_17[ATTRS_17_INDEX_15] is 2130903789, and position 16
    * holds the largest id, 2130903965.
    */
   public static final int ATTRS_17_INDEX_15 = 15;
   public static final int ATTRS_26_INDEX_2 = 2;
   public static final int ATTRS_34_INDEX_14 = 14;
   public static final int ATTRS_41_INDEX_8 = 8;
   public static final int ATTRS_44_INDEX_17 = 17;
   public static final int ATTRS_01_INDEX_6 = 6;
   public static final int ATTRS_08_INDEX_1 = 1;
   public static final int ATTRS_17_INDEX_16 = 16;
   public static final int ATTRS_26_INDEX_3 = 3;
   public static final int ATTRS_34_INDEX_15 = 15;
   public static final int ATTRS_41_INDEX_9 = 9;
   public static final int ATTRS_44_INDEX_18 = 18;
   public static final int ATTRS_01_INDEX_7 = 7;
   public static final int ATTRS_08_INDEX_2 = 2;
   public static final int ATTRS_11_INDEX_0 = 0;
   public static final int ATTRS_26_INDEX_4 = 4;
   public static final int ATTRS_34_INDEX_16 = 16;
   public static final int ATTRS_41_INDEX_10 = 10;
   public static final int ATTRS_44_INDEX_19 = 19;
   public static final int ATTRS_08_INDEX_3 = 3;
   public static final int ATTRS_11_INDEX_1 = 1;
   public static final int ATTRS_18_INDEX_0 = 0;
   public static final int ATTRS_26_INDEX_5 = 5;
   public static final int ATTRS_34_INDEX_17 = 17;
   public static final int ATTRS_41_INDEX_11 = 11;
   public static final int ATTRS_44_INDEX_20 = 20;
   public static final int ATTRS_02_INDEX_0 = 0;
   public static final int ATTRS_08_INDEX_4 = 4;
   public static final int ATTRS_26_INDEX_6 = 6;
   public static final int ATTRS_34_INDEX_18 = 18;
   public static final int ATTRS_41_INDEX_12 = 12;
   public static final int ATTRS_44_INDEX_21 = 21;
   public static final int ATTRS_02_INDEX_1 = 1;
   public static final int ATTRS_08_INDEX_5 = 5;
   public static final int ATTRS_12_INDEX_0 = 0;
   public static final int ATTRS_19_INDEX_0 = 0;
   public static final int ATTRS_26_INDEX_7 = 7;
   public static final int ATTRS_34_INDEX_19 = 19;
   public static final int ATTRS_41_INDEX_13 = 13;
   public static final int ATTRS_44_INDEX_22 = 22;
   public static final int ATTRS_08_INDEX_6 = 6;
   public static final int ATTRS_12_INDEX_1 = 1;
   public static final int ATTRS_19_INDEX_1 = 1;
   public static final int ATTRS_26_INDEX_8 = 8;
   public static final int ATTRS_34_INDEX_20 = 20;
   public static final int ATTRS_41_INDEX_14 = 14;
   public static final int ATTRS_44_INDEX_23 = 23;
   public static final int ATTRS_03_INDEX_0 = 0;
   public static final int ATTRS_08_INDEX_7 = 7;
   public static final int ATTRS_12_INDEX_2 = 2;
   public static final int ATTRS_26_INDEX_9 = 9;
   public static final int ATTRS_41_INDEX_15 = 15;
   public static final int ATTRS_44_INDEX_24 = 24;
   public static final int ATTRS_03_INDEX_1 = 1;
   public static final int ATTRS_08_INDEX_8 = 8;
   public static final int ATTRS_20_INDEX_0 = 0;
   public static final int ATTRS_35_INDEX_0 = 0;
   public static final int ATTRS_41_INDEX_16 = 16;
   public static final int ATTRS_44_INDEX_25 = 25;
   public static final int ATTRS_03_INDEX_2 = 2;
   public static final int ATTRS_08_INDEX_9 = 9;
   /**
    * ATTRS_13 has seventeen entries, and its constants name each position from 0 to 16.
    */
   public static final int ATTRS_13_INDEX_0 = 0;
   public static final int ATTRS_20_INDEX_1 = 1;
   public static final int ATTRS_27_INDEX_0 = 0;
   public static final int ATTRS_41_INDEX_17 = 17;
   public static final int ATTRS_44_INDEX_26 = 26;
   public static final int ATTRS_03_INDEX_3 = 3;
   public static final int ATTRS_08_INDEX_10 = 10;
   public static final int ATTRS_13_INDEX_1 = 1;
   public static final int ATTRS_20_INDEX_2 = 2;
   public static final int ATTRS_27_INDEX_1 = 1;
   public static final int ATTRS_36_INDEX_0 = 0;
   public static final int ATTRS_41_INDEX_18 = 18;
   public static final int ATTRS_44_INDEX_27 = 27;
   public static final int ATTRS_03_INDEX_4 = 4;
   public static final int ATTRS_08_INDEX_11 = 11;
   public static final int ATTRS_13_INDEX_2 = 2;
   public static final int ATTRS_27_INDEX_2 = 2;
   public static final int ATTRS_41_INDEX_19 = 19;
   public static final int ATTRS_44_INDEX_28 = 28;
   public static final int ATTRS_03_INDEX_5 = 5;
   public static final int ATTRS_08_INDEX_12 = 12;
   public static final int ATTRS_13_INDEX_3 = 3;
   public static final int ATTRS_21_INDEX_0 = 0;
   public static final int ATTRS_27_INDEX_3 = 3;
   public static final int ATTRS_37_INDEX_0 = 0;
   public static final int ATTRS_41_INDEX_20 = 20;
   public static final int ATTRS_44_INDEX_29 = 29;
   public static final int ATTRS_03_INDEX_6 = 6;
   public static final int ATTRS_08_INDEX_13 = 13;
   public static final int ATTRS_13_INDEX_4 = 4;
   public static final int ATTRS_21_INDEX_1 = 1;
   public static final int ATTRS_27_INDEX_4 = 4;
   public static final int ATTRS_41_INDEX_21 = 21;
   public static final int ATTRS_44_INDEX_30 = 30;
   public static final int ATTRS_08_INDEX_14 = 14;
   public static final int ATTRS_13_INDEX_5 = 5;
   public static final int ATTRS_27_INDEX_5 = 5;
   public static final int ATTRS_38_INDEX_0 = 0;
   public static final int ATTRS_41_INDEX_22 = 22;
   public static final int ATTRS_44_INDEX_31 = 31;
   public static final int ATTRS_04_INDEX_1 = 1;
   public static final int ATTRS_08_INDEX_15 = 15;
   public static final int ATTRS_13_INDEX_6 = 6;
   public static final int ATTRS_22_INDEX_0 = 0;
   public static final int ATTRS_27_INDEX_6 = 6;
   public static final int ATTRS_38_INDEX_1 = 1;
   public static final int ATTRS_41_INDEX_23 = 23;
   public static final int ATTRS_44_INDEX_32 = 32;
   public static final int ATTRS_04_INDEX_2 = 2;
   public static final int ATTRS_08_INDEX_16 = 16;
   public static final int ATTRS_13_INDEX_7 = 7;
   /**
    * ATTRS_27[10] is 2130903827, the second-to-last of ATTRS_27's twelve entries. Position 11
    * holds 2130903828.
    */
   public static final int ATTRS_27_INDEX_10 = 10;
   public static final int ATTRS_38_INDEX_2 = 2;
   public static final int ATTRS_41_INDEX_24 = 24;
   public static final int ATTRS_44_INDEX_33 = 33;
   public static final int ATTRS_04_INDEX_3 = 3;
   public static final int ATTRS_08_INDEX_17 = 17;
   public static final int ATTRS_13_INDEX_8 = 8;
   public static final int ATTRS_23_INDEX_0 = 0;
   public static final int ATTRS_27_INDEX_11 = 11;
   public static final int ATTRS_38_INDEX_3 = 3;
   public static final int ATTRS_41_INDEX_25 = 25;
   public static final int ATTRS_44_INDEX_34 = 34;
   public static final int ATTRS_04_INDEX_4 = 4;
   public static final int ATTRS_08_INDEX_18 = 18;
   public static final int ATTRS_13_INDEX_9 = 9;
   public static final int ATTRS_23_INDEX_1 = 1;
   public static final int ATTRS_38_INDEX_4 = 4;
   public static final int ATTRS_44_INDEX_35 = 35;
   public static final int ATTRS_04_INDEX_5 = 5;
   public static final int ATTRS_08_INDEX_19 = 19;
   public static final int ATTRS_13_INDEX_10 = 10;
   public static final int ATTRS_23_INDEX_2 = 2;
   /**
    * Reads ATTRS_28[0], which is 2130903166.
    */
   public static final int ATTRS_28_INDEX_0 = 0;
   public static final int ATTRS_38_INDEX_5 = 5;
   public static final int ATTRS_42_INDEX_0 = 0;
   public static final int ATTRS_44_INDEX_36 = 36;
   /**
    * Each array below is in ascending numeric order, with any ids below 2130903000 ahead of the
    * larger ones. The final modifier fixes only the array reference. A write to an element is seen
    * by every class that reads the same shared array, and it changes what each matching INDEX
    * constant leads to.
    */
   public static final int[] ATTRS_01 = {
         16842964, 16843919, 16844096, 2130903367,
         2130903389, 2130903599, 2130903600, 2130903825
   };
   /**
    * ATTRS_02 has two entries, and ATTRS_02_INDEX_0 and ATTRS_02_INDEX_1 cover both.
    */
   public static final int[] ATTRS_02 = {2130903597, 2130903598};
   /**
    * ATTRS_03 has seven entries, and its constants name positions 0 to 6.
    */
   public static final int[] ATTRS_03 = {
         2130903105, 2130903115, 2130903117, 2130903470,
         2130903654, 2130903695, 2130903970
   };
   /**
    * ATTRS_04 has nine entries. Its constants start at position 1, so the leading 16843065 at
    * position 0 has no named index.
    */
   public static final int[] ATTRS_04 = {
         16843065, 2130903459, 2130903486, 2130903666,
         2130903785, 2130903787, 2130903947, 2130903950,
         2130903952
   };
   /**
    * ATTRS_05 shares 2130903367 with ATTRS_01, ATTRS_15, ATTRS_17, ATTRS_23, ATTRS_34 and
    * ATTRS_40, but at position 1 here.
    */
   public static final int[] ATTRS_05 = {
         2130903113, 2130903367, 2130903495, 2130903498,
         2130903500, 2130903501, 2130903504, 2130903516,
         2130903517, 2130903518, 2130903527, 2130903661
   };
   /**
    * ATTRS_06 has thirteen entries. Its constants stop at position 11, leaving the last id,
    * 2130903782, at position 12.
    */
   public static final int[] ATTRS_06 = {
         16843840, 2130903113, 2130903124, 2130903125,
         2130903126, 2130903127, 2130903128, 2130903130,
         2130903131, 2130903132, 2130903448, 2130903779,
         2130903782
   };
   /**
    * ATTRS_07 has thirteen entries, and ATTRS_07_INDEX_3 is the only named position.
    */
   public static final int[] ATTRS_07 = {
         16843071, 16843072, 2130903168, 2130903169,
         2130903170, 2130903172, 2130903173, 2130903174,
         2130903284, 2130903285, 2130903287, 2130903288,
         2130903290
   };
   /**
    * ATTRS_08 has 42 entries at positions 0 to 41. Position 37 holds 2130903779 and position 38
    * holds 2130903782; that consecutive pair also appears in several other arrays.
    */
   public static final int[] ATTRS_08 = {
         16842804, 16842901, 16842904, 16842923,
         16843039, 16843087, 16843237, 2130903180,
         2130903181, 2130903184, 2130903185, 2130903187,
         2130903188, 2130903189, 2130903191, 2130903192,
         2130903193, 2130903194, 2130903195, 2130903196,
         2130903197, 2130903202, 2130903203, 2130903204,
         2130903206, 2130903232, 2130903233, 2130903234,
         2130903235, 2130903236, 2130903237, 2130903238,
         2130903378, 2130903460, 2130903473, 2130903477,
         2130903762, 2130903779, 2130903782, 2130903789,
         2130903900, 2130903904
   };
   /**
    * ATTRS_09 has seven entries, and its constants name positions 0 to 6. It shares 2130903777 and
    * 2130903797 with ATTRS_24.
    */
   public static final int[] ATTRS_09 = {
         2130903179, 2130903198, 2130903199, 2130903200,
         2130903777, 2130903796, 2130903797
   };
   /**
    * ATTRS_10 has three entries, and ATTRS_10_INDEX_0 to ATTRS_10_INDEX_2 cover all of them.
    */
   public static final int[] ATTRS_10 = {
         2130903487, 2130903489, 2130903490
   };
   /**
    * ATTRS_11 has two entries, read by ATTRS_11_INDEX_0 and ATTRS_11_INDEX_1.
    */
   public static final int[] ATTRS_11 = {2130903228, 2130903231};
   /**
    * ATTRS_12 has three entries. Its middle id, 2130903646, is also the single entry of ATTRS_35.
    */
   public static final int[] ATTRS_12 = {
         2130903229, 2130903646, 2130903778
   };
   /**
    * ATTRS_13 keeps a run of seven consecutive ids, 2130903391 to 2130903397, at positions 3 to 9.
    */
   public static final int[] ATTRS_13 = {
         2130903243, 2130903244, 2130903291, 2130903391,
         2130903392, 2130903393, 2130903394, 2130903395,
         2130903396, 2130903397, 2130903657, 2130903768,
         2130903770, 2130903826, 2130903925, 2130903926,
         2130903936
   };
   /**
    * ATTRS_14 has two entries, read through ATTRS_14_INDEX_0 and ATTRS_14_INDEX_1.
    */
   public static final int[] ATTRS_14 = {2130903541, 2130903542};
   /**
    * ATTRS_15 has six entries. Position 1 holds 2130903367 and has no named constant.
    */
   public static final int[] ATTRS_15 = {
         2130903242, 2130903367, 2130903398, 2130903460,
         2130903789, 2130903794
   };
   /**
    * ATTRS_16 has two entries. Its first entry, 2130903122, is the whole of ATTRS_18.
    */
   public static final int[] ATTRS_16 = {2130903122, 2130903123};
   /**
    * ATTRS_17 starts with 16842766, the same first entry as ATTRS_44. Its constants name positions
    * 0 to 12, 15 and 16.
    */
   public static final int[] ATTRS_17 = {
         16842766, 2130903113, 2130903114, 2130903136,
         2130903367, 2130903378, 2130903405, 2130903406,
         2130903460, 2130903471, 2130903656, 2130903746,
         2130903762, 2130903779, 2130903782, 2130903789,
         2130903965
   };
   /**
    * ATTRS_18 has one entry, so ATTRS_18_INDEX_0 is its only valid position.
    */
   public static final int[] ATTRS_18 = {2130903122};
   /**
    * ATTRS_19 has two entries, named by ATTRS_19_INDEX_0 and ATTRS_19_INDEX_1.
    */
   public static final int[] ATTRS_19 = {2130903512, 2130903603};
   /**
    * ATTRS_20 has three entries, and its constants name positions 0 to 2.
    */
   public static final int[] ATTRS_20 = {16843017, 16843264, 2130903445};
   /**
    * ATTRS_21 has two entries, named by ATTRS_21_INDEX_0 and ATTRS_21_INDEX_1.
    */
   public static final int[] ATTRS_21 = {2130903484, 2130903488};
   /**
    * ATTRS_22 has one entry, reached by ATTRS_22_INDEX_0.
    */
   public static final int[] ATTRS_22 = {16843296};
   /**
    * ATTRS_23 has 21 entries. Its constants name positions 0 to 16, 19 and 20, skipping the pair
    * 2130903779 and 2130903782 at positions 17 and 18.
    */
   public static final int[] ATTRS_23 = {
         16842964, 16843191, 16843192, 16843193,
         16843194, 16843237, 2130903113, 2130903114,
         2130903300, 2130903367, 2130903472, 2130903474,
         2130903475, 2130903476, 2130903478, 2130903479,
         2130903762, 2130903779, 2130903782, 2130903827,
         2130903828
   };
   /**
    * ATTRS_24 has three entries. Its last two match entries of ATTRS_09, at different positions
    * there.
    */
   public static final int[] ATTRS_24 = {2130903178, 2130903777, 2130903797};
   /**
    * ATTRS_25 has ten entries, with consecutive ids 2130903326 to 2130903329 at positions 1 to 4.
    */
   public static final int[] ATTRS_25 = {
         16843277, 2130903326, 2130903327, 2130903328,
         2130903329, 2130903693, 2130903752, 2130903990,
         2130903991, 2130903992
   };
   /**
    * ATTRS_26 has ten entries, and its constants name positions 0 to 9. Its first four ids are
    * ATTRS_23's positions 1 to 4.
    */
   public static final int[] ATTRS_26 = {
         16843191, 16843192, 16843193, 16843194,
         2130903496, 2130903505, 2130903506, 2130903513,
         2130903514, 2130903518
   };
   /**
    * ATTRS_27 has twelve entries, and its constants name positions 0 to 6, 10 and 11.
    */
   public static final int[] ATTRS_27 = {
         16843237, 2130903171, 2130903180, 2130903182,
         2130903183, 2130903184, 2130903762, 2130903779,
         2130903782, 2130903821, 2130903827, 2130903828
   };
   /**
    * ATTRS_28 and ATTRS_29 hold equal contents but are separate array objects. Arrays.equals
    * reports them equal while == reports them different.
    */
   public static final int[] ATTRS_28 = {2130903166, 2130903966};
   /**
    * ATTRS_29 has the same contents as ATTRS_28. Each array has its own INDEX constants with the
    * same values.
    */
   public static final int[] ATTRS_29 = {2130903166, 2130903966};
   /**
    * ATTRS_30 is the pair 2130903779 and 2130903782. The same pair appears consecutively inside
    * ATTRS_06, ATTRS_08, ATTRS_17, ATTRS_23, ATTRS_27, ATTRS_34, ATTRS_39 and ATTRS_44.
    */
   public static final int[] ATTRS_30 = {2130903779, 2130903782};
   /**
    * ATTRS_31 and ATTRS_32 differ only in their first entry. Their positions 1 and 2 hold the same
    * two ids.
    */
   public static final int[] ATTRS_31 = {
         16843958, 16844159, 2130903602
   };
   /**
    * ATTRS_32 has three entries, and its constants name positions 0 to 2.
    */
   public static final int[] ATTRS_32 = {
         16842804, 16844159, 2130903602
   };
   /**
    * ATTRS_33 has one entry, reached by ATTRS_33_INDEX_0.
    */
   public static final int[] ATTRS_33 = {2130903689};
   /**
    * ATTRS_34 has 23 entries. Its constants name positions 0 to 20 and leave the final pair,
    * 2130903779 and 2130903782, unnamed.
    */
   public static final int[] ATTRS_34 = {
         16842964, 16842973, 16843039, 2130903367,
         2130903453, 2130903495, 2130903497, 2130903499,
         2130903500, 2130903501, 2130903502, 2130903505,
         2130903506, 2130903507, 2130903508, 2130903509,
         2130903510, 2130903511, 2130903515, 2130903518,
         2130903661, 2130903779, 2130903782
   };
   /**
    * ATTRS_35 has one entry, which also sits at position 1 of ATTRS_12.
    */
   public static final int[] ATTRS_35 = {2130903646};
   /**
    * ATTRS_36 has one entry, reached by ATTRS_36_INDEX_0.
    */
   public static final int[] ATTRS_36 = {2130903492};
   /**
    * ATTRS_37 has one entry, reached by ATTRS_37_INDEX_0.
    */
   public static final int[] ATTRS_37 = {2130903129};
   /**
    * ATTRS_38 has ten entries, and its constants name positions 0 to 9. Its ids run consecutively
    * except that 2130903300 is absent, so 2130903301 falls at position 5.
    */
   public static final int[] ATTRS_38 = {
         2130903295, 2130903296, 2130903297, 2130903298,
         2130903299, 2130903301, 2130903302, 2130903303,
         2130903304, 2130903305
   };
   /**
    * ATTRS_39 has eleven entries, and its constants name positions 0 to 6, 9 and 10.
    */
   public static final int[] ATTRS_39 = {
         2130903284, 2130903285, 2130903286, 2130903287,
         2130903288, 2130903289, 2130903290, 2130903779,
         2130903782, 2130903827, 2130903828
   };
   /**
    * ATTRS_40 has eight entries, and its constants name positions 0 to 7.
    */
   public static final int[] ATTRS_40 = {
         16843039, 2130903073, 2130903088, 2130903110,
         2130903113, 2130903114, 2130903367, 2130903652
   };
   /**
    * ATTRS_41 has 26 entries running up from 2130903843 with only 2130903866 absent. The position
    * is the id minus 2130903843 up to position 22, and the id minus 2130903844 after it; for
    * example, 2130903867 is at position 23.
    */
   public static final int[] ATTRS_41 = {
         2130903843, 2130903844, 2130903845, 2130903846,
         2130903847, 2130903848, 2130903849, 2130903850,
         2130903851, 2130903852, 2130903853, 2130903854,
         2130903855, 2130903856, 2130903857, 2130903858,
         2130903859, 2130903860, 2130903861, 2130903862,
         2130903863, 2130903864, 2130903865, 2130903867,
         2130903868, 2130903869
   };
   /**
    * ATTRS_42 has sixteen entries. Its constants name positions 0 to 10, 12 and 14.
    */
   public static final int[] ATTRS_42 = {
         16842901, 16842902, 16842903, 16842904,
         16842906, 16842907, 16843105, 16843106,
         16843107, 16843108, 16843692, 16844165,
         2130903435, 2130903443, 2130903875, 2130903903
   };
   /**
    * ATTRS_43 has one entry, reached by ATTRS_43_INDEX_0.
    */
   public static final int[] ATTRS_43 = {2130903901};
   /**
    * ATTRS_44 has 63 entries at positions 0 to 62. Its constants name every position except 53 and
    * 54, which hold 2130903779 and 2130903782.
    */
   public static final int[] ATTRS_44 = {
         16842766, 16842906, 16843088, 2130903142,
         2130903143, 2130903144, 2130903145, 2130903146,
         2130903147, 2130903148, 2130903149, 2130903150,
         2130903151, 2130903152, 2130903306, 2130903307,
         2130903308, 2130903309, 2130903310, 2130903311,
         2130903370, 2130903371, 2130903372, 2130903373,
         2130903374, 2130903375, 2130903380, 2130903381,
         2130903382, 2130903383, 2130903384, 2130903385,
         2130903386, 2130903390, 2130903455, 2130903456,
         2130903457, 2130903458, 2130903464, 2130903465,
         2130903466, 2130903467, 2130903715, 2130903716,
         2130903717, 2130903718, 2130903719, 2130903729,
         2130903730, 2130903731, 2130903742, 2130903743,
         2130903744, 2130903779, 2130903782, 2130903813,
         2130903814, 2130903815, 2130903816, 2130903817,
         2130903835, 2130903836, 2130903837
   };
   /**
    * ATTRS_45 has three entries, and ATTRS_45_INDEX_0 to ATTRS_45_INDEX_2 cover all of them.
    */
   public static final int[] ATTRS_45 = {
         16842804, 2130903376, 2130903377
   };
}
