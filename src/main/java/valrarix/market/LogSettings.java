package valrarix.market;

/**
 * Holds the log level set through Market.setLevel. Nothing is logged at LEVEL_NONE.
 */
class LogSettings {

	static int level = Market.LEVEL_NONE;
}
