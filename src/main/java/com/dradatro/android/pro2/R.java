package com.dradatro.android.pro2;

public final class R {

	public static final class styleable {

		public static final int attributeSet01[] = { 2130772001,
				2130772034, 2130772036, 2130772037, 2130772038, 2130772039,
				2130772040, 2130772041, 2130772042, 2130772043, 2130772044,
				2130772045, 2130772046, 2130772047, 2130772048, 2130772049,
				2130772050, 2130772051, 2130772052 };
		public static final int attributeSet02[] = { 16842931 };
		public static final int attributeSet03[] = { 2130772053, 2130772054,
				2130772055, 2130772056, 2130772057, 2130772058, 2130772059 };
		public static final int attributeSet04[] = { 16843071 };
		public static final int attributeSet05[] = {};
		public static final int attributeSet06[] = { 2130772001, 2130772039,
				2130772040, 2130772044, 2130772046 };
		public static final int attributeSet07[] = { 2130772060, 2130772061 };
		public static final int attributeSet08[] = { 2130772062, 2130772063,
				2130772064 };
		public static final int attributeSet09[] = { 2130772065, 2130772066,
				2130772067, 2130772068, 2130772069 };
		public static final int attributeSet10[] = { 16842948, 16842964,
				2130771997, 2130772026, 2130772070, 2130772071, 2130772072,
				2130772073, 2130772074, 2130772075 };
		public static final int attributeSet11[] = { 2130772076, 2130772077,
				2130772078, 2130772079 };
		public static final int attributeSet12[] = { 2130772080 };
		public static final int attributeSet13[] = { 2130772081 };
		public static final int attributeSet14[] = { 2130772082, 2130772083,
				2130772084, 2130772085, 2130772086 };
		public static final int attributeSet15[] = { 2130772087, 2130772088,
				2130772089, 2130772090 };
		public static final int attributeSet16[] = { 2130772091, 2130772092 };
		public static final int attributeSet17[] = { 2130772093, 2130772094 };
		public static final int attributeSet18[] = { 2130772095 };
		public static final int attributeSet19[] = { 2130772096 };
		public static final int attributeSet20[] = { 16842964, 2130771997,
				2130772023, 2130772026, 2130772035, 2130772097, 2130772098 };
		public static final int attributeSet21[] = { 2130772043, 2130772099,
				2130772100 };
		public static final int attributeSet22[] = { 2130772101, 2130772102,
				2130772103, 2130772104, 2130772105, 2130772106, 2130772107,
				2130772108, 2130772109, 2130772110, 2130772111, 2130772112,
				2130772113, 2130772114 };
		public static final int attributeSet23[] = { 16842766, 16842960,
				16843156, 16843230, 16843231, 16843232 };
		public static final int attributeSet24[] = { 16842754, 16842766,
				16842960, 16843014, 16843156, 16843230, 16843231,
				16843233, 16843234, 16843235, 16843236, 16843237,
				16843375, 2130772115, 2130772116, 2130772117, 2130772118 };
		public static final int attributeSet25[] = { 16842926, 16843052,
				16843053, 16843054, 16843055, 16843056, 16843057,
				16844079 };
		public static final int attributeSet26[] = { 2130772119, 2130772120,
				2130772121, 2130772122, 2130772123, 2130772124, 2130772125,
				2130772126, 2130772127, 2130772128 };
		public static final int attributeSet27[] = { 2130772129, 2130772130,
				2130772131, 2130772132, 2130772133, 2130772134, 2130772135,
				2130772136, 2130772137 };
		public static final int attributeSet28[] = { 2130772138, 2130772139,
				2130772140 };
		public static final int attributeSet29[] = { 2130772141 };
		public static final int attributeSet30[] = { 16843039, 16843296,
				16843364, 2130772142, 2130772143 };
		public static final int attributeSet31[] = { 16842927, 16843125,
				16843126, 16843362, 16843436, 16843437, 2130772144,
				2130772145, 2130772146, 2130772147 };
		public static final int attributeSet32[] = { 2130772148, 2130772149,
				2130772150, 2130772151, 2130772152, 2130772153 };
		public static final int attributeSet33[] = { 2130772154, 2130772155,
				2130772156, 2130772157, 2130772158, 2130772159, 2130772160,
				2130772161, 2130772162, 2130772163, 2130772164, 2130772165 };
		public static final int attributeSet34[] = { 16842970, 2130772166,
				2130772167 };
		public static final int attributeSet35[] = { 2130772168, 2130772169,
				2130772170 };
		public static final int attributeSet36[] = { 2130772171 };
		public static final int attributeSet37[] = { 2130772172, 2130772173,
				2130772174, 2130772175 };
		public static final int attributeSet38[] = { 2130772176, 2130772177,
				2130772178, 2130772179, 2130772180, 2130772181, 2130772182,
				2130772183, 2130772184, 2130772185, 2130772186 };
		public static final int attributeSet39[] = { 2130772187, 2130772188,
				2130772189, 2130772190 };
		public static final int attributeSet40[] = { 2130772191 };
		public static final int attributeSet41[] = { 2130772192 };
		public static final int attributeSet42[] = { 2130772193, 2130772194,
				2130772195, 2130772196, 2130772197 };
		public static final int attributeSet43[] = { 2130772198, 2130772199,
				2130772200, 2130772201 };
		public static final int attributeSet44[] = { 2130772202, 2130772203,
				2130772204, 2130772205, 2130772206, 2130772207, 2130772208 };
		public static final int attributeSet45[] = { 2130772209, 2130772210,
				2130772211, 2130772212 };
		public static final int attributeSet46[] = { 2130772213, 2130772214 };
	}

}
