package com.re.common.logger;

/**
 * Stand-in for the logger interface of the maker's common library, which cannot be had: only the
 * members that this project calls.
 */
public interface LoggerI {

	void debug(String format, Object... args);

	void exception(Exception e, String message);
}
