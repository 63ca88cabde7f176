/*
 * Keeps a fixed table of numbered width-by-height pairs and maps any requested dimensions to the
 * closest entry. Closeness is the sum of the absolute width and height differences. Both lookups
 * scan the whole table in order with the same test, so for equal input they settle on the same
 * entry: findSize hands back its number, while getSuitSize hands back the entry itself. The table
 * is built once when the class loads, and nothing in the class changes it.
 */
package pl.evsavia.ui.view;

public class OnetSize
{
	/**
	 * Both lookups scan entries in array order and replace the best only on a strictly smaller
	 * distance, so an earlier entry wins ties; entries 9 and 12 are both 490 by 500, so that exact
	 * request yields 9.
	 */
	private static OnetSize[] sizes = 	{new OnetSize(1 , 50 , 50 ),
										 new OnetSize(2 , 75 , 75 ),
										 new OnetSize(3 , 100 , 100 ),
										 new OnetSize(4 , 150 , 150 ),
										 new OnetSize(5 , 260 , 300 ),
										 new OnetSize(6 , 310 , 220 ),
										 new OnetSize(7 , 320 , 250 ),
										 new OnetSize(8 , 480 , 360 ),
										 new OnetSize(9 , 490 , 500 ),
										 new OnetSize(10 , 600 , 500 ),
										 new OnetSize(11 , 100 , 150 ),
										 new OnetSize(12 , 490 , 500 ),
										 new OnetSize(13 , 600 , 500 ),
										 new OnetSize(14 , 450 , 450 ),
										 new OnetSize(15 , 320 , 240 ),
										 new OnetSize(16 , 320 , 864 ),
										 new OnetSize(17 , 144 , 108 ),
										 new OnetSize(18 , 541 , 361 ),
										 new OnetSize(19 , 140 , 107 ),
										 new OnetSize(20 , 1024 , 768 ),
										 new OnetSize(21 , 760 , 570 ),
										 new OnetSize(22 , 55 , 55 ),
										 new OnetSize(23 , 80 , 80 ),
										 new OnetSize(24 , 225 , 225 ),
										 new OnetSize(25 , 185 , 185 ),
										 new OnetSize(26 , 384 , 384 ),
										 new OnetSize(27 , 192 , 400 ),
										 new OnetSize(28 , 300 , 300 ),
										 new OnetSize(29 , 630 , 630 ),
										 new OnetSize(30 , 720 , 576 ),
										 new OnetSize(31 , 1280 , 720 ),
										 new OnetSize(32 , 1920 , 1080 ),
										 new OnetSize(33 , 210 , 210 ),
										 new OnetSize(34 , 410 , 410 ),
										 new OnetSize(35 , 640 , 640 ),
										 new OnetSize(36 , 240 , 160 ),
										 new OnetSize(37 , 660 , 660 ),
										 new OnetSize(38 , 280 , 280 ),
										 new OnetSize(39 , 90 , 60 ),
										 new OnetSize(40 , 35 , 35 ),
										 new OnetSize(41 , 92 , 92 ),
										 new OnetSize(42 , 108 , 73 ),
										 new OnetSize(43 , 168 , 110 ),
										 new OnetSize(44 , 198 , 98 ),
										 new OnetSize(45 , 180 , 120 ),
										 new OnetSize(46 , 188 , 298 ),
										 new OnetSize(47 , 90 , 18 ),
										 new OnetSize(48 , 125 , 170 ),
										 new OnetSize(49 , 960, 415),
										 new OnetSize(50 , 960, 540),
										 new OnetSize(51 , 640, 360),
										 new OnetSize(52 , 225, 126),
										 new OnetSize(53 , 150, 84),
										 new OnetSize(54 , 100, 56),
										 new OnetSize(55 , 50, 28),
										 new OnetSize(56 , 70, 48),
										 new OnetSize(57 , 770, 450),
										 new OnetSize(58 , 980, 120),
										 new OnetSize(59 , 430, 430),
										 new OnetSize(60 , 980, 980),
										 new OnetSize(61 , 880, 660),
										 new OnetSize(62 , 660, 660),
										 new OnetSize(63 , 160, 320),
										 new OnetSize(64 , 80, 160),
										 new OnetSize(65 , 90, 180),
										 new OnetSize(66 , 120, 120),
										 new OnetSize(67 , 70, 70),
										 new OnetSize(68 , 1200, 1200),
										 new OnetSize(69 , 800, 800),
										 new OnetSize(70 , 350, 350),
										 new OnetSize(71 , 480, 480),
										 new OnetSize(72 , 71, 100),
										 new OnetSize(73 , 528, 221),
										 new OnetSize(74 , 440, 1470),
										 new OnetSize(75 , 411, 170),
										 new OnetSize(76 , 205, 170),
										 new OnetSize(77 , 205, 341),
										 new OnetSize(78 , 411, 341),
										 new OnetSize(79 , 615, 170),
										 new OnetSize(80 , 307, 341),
										 new OnetSize(81 , 90, 58),
										 new OnetSize(82 , 300, 250),
										 new OnetSize(83 , 200, 167),
										 new OnetSize(84 , 120, 100),
										 new OnetSize(85 , 60, 50),
										 new OnetSize(86 , 90, 58),
										 new OnetSize(87 , 158, 210),
										 new OnetSize(88 , 158, 158),
										 new OnetSize(89 , 144, 81),
										 new OnetSize(90 , 100, 100),
										 new OnetSize(91 , 280, 210),
										 new OnetSize(92 , 315, 220),
										 new OnetSize(93 , 570, 340),
										 new OnetSize(94 , 120, 80),
										 new OnetSize(95 , 200, 140),
										 new OnetSize(96 , 665, 355),
										 new OnetSize(97 , 450, 300),
										 new OnetSize(98 , 180, 100),
										 new OnetSize(99 , 180, 180),
										 new OnetSize(100 , 260, 260),
										 new OnetSize(101 , 45, 45),
										 new OnetSize(102 , 208, 117),
										 new OnetSize(103 , 980, 345),
										 new OnetSize(104 , 150, 85),
										 new OnetSize(105 , 980, 552),
										 new OnetSize(106 , 220, 220),
										 new OnetSize(107 , 220, 800),
										 new OnetSize(108 , 212, 310),
										 new OnetSize(109 , 137, 200),
										 };
	
	
	
	/**
	 * Private, so the static table holds the only instances.
	 */
	private OnetSize(int id, int w, int h)
	{
		this.id = id;
		this.w = w;
		this.h = h;
	}
	
	/**
	 * Number returned by findSize; only this class can read it.
	 */
	private int id;
	/**
	 * Public and mutable, and getSuitSize returns the shared table entry rather than a copy, so
	 * writing these fields changes the results of later lookups.
	 */
	public int w,h;
	
	/**
	 * Example: a request of 480 by 350 scores 10 against entry 8 (480 by 360), 80 against entry 97
	 * (450 by 300) and more against every other entry, so 8 is returned.
	 */
	public static int findSize(int w, int h)
	{
		// Starts at the largest int so that the first entry's distance replaces it on the first
		// pass.
		int dif = Integer.MAX_VALUE;
		// Stays 0 only if no distance falls below Integer.MAX_VALUE; otherwise it holds an entry
		// number from 1 to 109.
		int best = 0;
		for (int i=0; i<sizes.length; i++)
		{
			int d = Math.abs(w - sizes[i].w) + Math.abs(h - sizes[i].h);
			if (d<dif)
			{
				dif = d;
				best = sizes[i].id;
			}
		}
		return best;
	}
	
	public static OnetSize getSuitSize(int w, int h)
	{
		int dif = Integer.MAX_VALUE;
		// Stays null under the same condition in which findSize returns 0.
		OnetSize best = null;
		for (int i=0; i<sizes.length; i++)
		{
			int d = Math.abs(w - sizes[i].w) + Math.abs(h - sizes[i].h);
			if (d<dif)
			{
				dif = d;
				best = sizes[i];
			}
		}
		return best;
	}
	
	
	
}
