/*
 * Checks MathExpressionResolver: mathArithmetic turns arithmetic text into a double, and
 * logicArithmetic turns comparisons joined by logic operators into a boolean. Bad text in either
 * raises an exception instead of giving a value.
 */
package com.ixrotor.mobile.inputreport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MathExpressionResolverTest {

	@Test
	public void arithmeticKeepsPrecedenceBracketsAndSigns() throws Exception {
		assertEquals(14.0, MathExpressionResolver.mathArithmetic("2+3*4"), 0);
		assertEquals(20.0, MathExpressionResolver.mathArithmetic("(2+3)*4"), 0);
		// Left to right: 8/4 is 2, then 2/2 is 1; grouping from the right would give 4.
		assertEquals(1.0, MathExpressionResolver.mathArithmetic("8/4/2"), 0);
		// (10-4)-3 is 3, whereas 10-(4-3) would be 9.
		assertEquals(3.0, MathExpressionResolver.mathArithmetic("10-4-3"), 0);
		// a cell holding a negative value is put in right after an operator
		assertEquals(-10.0, MathExpressionResolver.mathArithmetic("5*-2"), 0);
		assertEquals(8.0, MathExpressionResolver.mathArithmetic("5--3"), 0);
		assertEquals(-7.0, MathExpressionResolver.mathArithmetic("-(3+4)"), 0);
		assertEquals(7.5, MathExpressionResolver.mathArithmetic(" ( 3 + 0 ) * 2.5 "), 0);
		// the engine strips ".0" from whole results and shows the rest as is
		assertEquals("0.3", "" + MathExpressionResolver.mathArithmetic("0.1+0.2"));
		assertEquals("7.0", "" + MathExpressionResolver.mathArithmetic("3+4"));
	}

	@Test
	public void comparisonsAndLogic() throws Exception {
		assertTrue(MathExpressionResolver.logicArithmetic("(3+4)>=5"));
		assertFalse(MathExpressionResolver.logicArithmetic("(3+4)<=5"));
		// = works like ==, and numbers compare by value, so 2.0 equals 2.
		assertTrue(MathExpressionResolver.logicArithmetic("2.0=2"));
		assertTrue(MathExpressionResolver.logicArithmetic("2==2"));
		assertTrue(MathExpressionResolver.logicArithmetic("2!=3"));
		// <> means not equal, like !=.
		assertFalse(MathExpressionResolver.logicArithmetic("2<>2"));
		assertTrue(MathExpressionResolver.logicArithmetic("1>2||3<4"));
		assertFalse(MathExpressionResolver.logicArithmetic("1<2&&3>4"));
		// && binds tighter than ||
		assertTrue(MathExpressionResolver.logicArithmetic("1<2||1>2&&1>2"));
		assertTrue(MathExpressionResolver.logicArithmetic("!(1>2)"));
	}

	@Test
	public void malformedOrMistypedTextThrows() {
		// Either exception type passes, so division by zero may raise ArithmeticException while
		// bad syntax and a bare comparison raise IllegalArgumentException.
		String[] maths = { "", "3+abc", "(3+4", "3 4", "1.2.3", "1/0", "1<2" };
		for (String expr : maths) {
			try {
				MathExpressionResolver.mathArithmetic(expr);
				fail("no error for " + expr);
			} catch (IllegalArgumentException expected) {
			} catch (ArithmeticException expected) {
			}
		}
		// Logic needs comparisons, so these are all refused: a bare sum, numbers joined by ||, a
		// negated number and a chained comparison.
		String[] logics = { "3+4", "1||2", "!3", "1<2<3" };
		for (String expr : logics) {
			try {
				MathExpressionResolver.logicArithmetic(expr);
				fail("no error for " + expr);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
