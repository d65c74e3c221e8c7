package com.re.common.logger;

import org.apache.log4j.Logger;

/**
 * Stand-in for the log4j logger of the maker's common library, which cannot be had: it hands on to
 * log4j 1.2.
 */
public class Log5jImp implements LoggerI {

	private static final Log5jImp instance = new Log5jImp();

	private final Logger logger = Logger.getLogger(Log5jImp.class);

	public static Log5jImp getInstance()
	{
		return instance;
	}

	/**
	 * Formats only when arguments are given, so plain text that holds a '%' is logged as it is.
	 */
	public void debug(String format, Object... args)
	{
		logger.debug(args.length == 0 ? format : String.format(format, args));
	}

	public void exception(Exception e, String message)
	{
		logger.error(message, e);
	}
}
