package com.ixrotor.mobile.inputreport.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Evaluates the formula (aC) and check (cE) texts of input reports once NormalInputReportEngine
 * has put the cells' values in place of their names, e.g. "(3+4)*-2" or "(3+4)>=5||2!=2".
 * <p>
 * Numbers, + - * /, brackets and unary minus give a number; comparisons (&gt; &lt; &gt;= &lt;=,
 * = or == for equal, != or &lt;&gt; for not equal) give a truth value, which ! negates and
 * &amp;&amp; and || join. Operators bind as in Java: unary, * /, + -, comparisons, &amp;&amp;, ||.
 * Spaces are ignored. Anything else, such as a cell's text that is no number, a division by
 * zero or a truth value where a number belongs, throws IllegalArgumentException or
 * ArithmeticException.
 */
public class MathExpressionResolver {
	private final String expr;
	private int pos;

	private MathExpressionResolver(String expr) {
		this.expr = expr;
	}

	/**
	 * The value of an arithmetic expression. Decimals are added exactly, so 0.1+0.2 gives 0.3.
	 */
	public static double mathArithmetic(String expr) {
		return asNumber(new MathExpressionResolver(expr).parseAll()).doubleValue();
	}

	/**
	 * The truth of a check expression.
	 */
	public static boolean logicArithmetic(String expr) {
		Object value = new MathExpressionResolver(expr).parseAll();
		if (!(value instanceof Boolean)) {
			throw new IllegalArgumentException("not a condition: " + expr);
		}
		return (Boolean) value;
	}

	private Object parseAll() {
		Object value = parseOr();
		skipSpaces();
		if (pos < expr.length()) {
			throw new IllegalArgumentException("unexpected '" + expr.charAt(pos) + "' at " + pos + " in " + expr);
		}
		return value;
	}

	private Object parseOr() {
		Object left = parseAnd();
		while (take("||")) {
			boolean right = asBoolean(parseAnd());
			left = asBoolean(left) || right;
		}
		return left;
	}

	private Object parseAnd() {
		Object left = parseComparison();
		while (take("&&")) {
			boolean right = asBoolean(parseComparison());
			left = asBoolean(left) && right;
		}
		return left;
	}

	private Object parseComparison() {
		Object left = parseSum();
		String[] operators = { ">=", "<=", "<>", "!=", "==", ">", "<", "=" };
		for (String op : operators) {
			if (take(op)) {
				int c = asNumber(left).compareTo(asNumber(parseSum()));
				if (op.equals(">=")) {
					return c >= 0;
				} else if (op.equals("<=")) {
					return c <= 0;
				} else if (op.equals("<>") || op.equals("!=")) {
					return c != 0;
				} else if (op.equals(">")) {
					return c > 0;
				} else if (op.equals("<")) {
					return c < 0;
				}
				return c == 0;
			}
		}
		return left;
	}

	private Object parseSum() {
		Object left = parseProduct();
		while (true) {
			if (take("+")) {
				left = asNumber(left).add(asNumber(parseProduct()));
			} else if (take("-")) {
				left = asNumber(left).subtract(asNumber(parseProduct()));
			} else {
				return left;
			}
		}
	}

	private Object parseProduct() {
		Object left = parseUnary();
		while (true) {
			if (take("*")) {
				left = asNumber(left).multiply(asNumber(parseUnary()));
			} else if (take("/")) {
				left = asNumber(left).divide(asNumber(parseUnary()), MathContext.DECIMAL64);
			} else {
				return left;
			}
		}
	}

	private Object parseUnary() {
		if (take("-")) {
			return asNumber(parseUnary()).negate();
		} else if (take("+")) {
			return asNumber(parseUnary());
		} else if (!peek("!=") && take("!")) {
			return !asBoolean(parseUnary());
		}
		return parsePrimary();
	}

	private Object parsePrimary() {
		if (take("(")) {
			Object value = parseOr();
			if (!take(")")) {
				throw new IllegalArgumentException("missing ')' in " + expr);
			}
			return value;
		}
		skipSpaces();
		int start = pos;
		while (pos < expr.length() && (Character.isDigit(expr.charAt(pos)) || expr.charAt(pos) == '.')) {
			pos++;
		}
		if (start == pos) {
			throw new IllegalArgumentException("number expected at " + pos + " in " + expr);
		}
		// BigDecimal refuses texts such as "1.2.3" with NumberFormatException, an
		// IllegalArgumentException.
		return new BigDecimal(expr.substring(start, pos));
	}

	private boolean peek(String token) {
		skipSpaces();
		return expr.startsWith(token, pos);
	}

	private boolean take(String token) {
		if (peek(token)) {
			pos += token.length();
			return true;
		}
		return false;
	}

	private void skipSpaces() {
		while (pos < expr.length() && Character.isWhitespace(expr.charAt(pos))) {
			pos++;
		}
	}

	private static BigDecimal asNumber(Object value) {
		if (!(value instanceof BigDecimal)) {
			throw new IllegalArgumentException("number expected, found " + value);
		}
		return (BigDecimal) value;
	}

	private static boolean asBoolean(Object value) {
		if (!(value instanceof Boolean)) {
			throw new IllegalArgumentException("condition expected, found " + value);
		}
		return (Boolean) value;
	}
}
