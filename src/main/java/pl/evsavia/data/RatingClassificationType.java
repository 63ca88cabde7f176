package pl.evsavia.data;

public final class RatingClassificationType {
	public static final int GWP = 1;
	public static final int PP_PDA = 2;
	public static final int GPW_RELATED = 3;
	public static final int OBLIGATIONS = 4;
	public static final int CERTIFICATES = 5;
	public static final int INDICES_PL = 6;
	public static final int INDICES_EX = 7;
	public static final int CONTRACTS_EX = 8;
	public static final int RESOURCES = 9;
	public static final int ACTIONS_EX = 10;
	public static final int CURRENCIES_ONLINE = 11;
	public static final int CURRENCIES_FIXING = 12;
	
	/**
	 * Constant holder that is never instantiated.
	 */
	private RatingClassificationType() {
	}

	/**
	 * Get value indicating this classification type has chart screen
	 * @param visualType type of visualisation given by target service
	 * @return true if type has chart screen
	 */
	public static boolean hasChartView(int visualType) {
		// True for all twelve defined types; any other int, including 0, gives false.
		switch (visualType) {
			case GWP:
			case PP_PDA:
			case GPW_RELATED:
			case OBLIGATIONS:
			case CERTIFICATES:
			case INDICES_PL:
			case INDICES_EX:
			case CONTRACTS_EX:
			case RESOURCES:
			case ACTIONS_EX:
			case CURRENCIES_ONLINE:
			case CURRENCIES_FIXING:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Get value indicating this classification type has offers screen
	 * @param visualType
	 * @return true if type has offers
	 */
	public static boolean hasOffersView(int visualType) {
		// Only the first four types have offers.
		switch (visualType) {
			case GWP:
			case PP_PDA:
			case GPW_RELATED:
			case OBLIGATIONS:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Get value indicating this classification type has ESPIs
	 * @param visualType
	 * @return true if type has ESPIs
	 */
	public static boolean hasEspiView(int visualType) {
		// Only GWP and PP_PDA have ESPIs.
		switch (visualType) {
			case GWP:
			case PP_PDA:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Get value indicating this classification type has EBIs
	 * @param visualType
	 * @param categoryId
	 * @return true if type has EBIs
	 */
	public static boolean hasEbiView(int visualType, int categoryId) {
		// Both the type and the category must match: GWP or PP_PDA with category id 301 only.
		switch (visualType) {
			case GWP:
			case PP_PDA:
				return categoryId == 301;
			default:
				return false;
		}
	}

	/**
	 * Get value indicating this classification type has news section
	 * @param visualType
	 * @return true if type has news
	 */
	public static boolean hasNewsView(int visualType) {
		// Same set as hasChartView; all twelve defined types.
		switch (visualType) {
			case GWP:
			case PP_PDA:
			case GPW_RELATED:
			case OBLIGATIONS:
			case CERTIFICATES:
			case INDICES_PL:
			case INDICES_EX:
			case CONTRACTS_EX:
			case RESOURCES:
			case ACTIONS_EX:
			case CURRENCIES_ONLINE:
			case CURRENCIES_FIXING:
				return true;
			default:
				return false;
		}
	}
}
