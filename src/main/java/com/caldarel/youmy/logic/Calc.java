/*
 * Evaluates a typed arithmetic expression to a double and formats results for display. evaluate
 * first normalizes the text: the symbols × ÷ − become ASCII operators, Arabic and European decimal
 * marks become a dot, Arabic-Indic digits become ASCII digits and whitespace is dropped. A
 * recursive-descent Parser then reads the text, and the outcome or a user-facing error comes back
 * in a Result. format turns a value back into short text.
 */
package com.caldarel.youmy.logic;

import java.util.Locale;

/**
 * Safe arithmetic evaluator. Understands + − × ÷ ^ %, parentheses, Arabic-Indic
 * digits (٠-٩), the Arabic decimal separator (٫) and decimal commas.
 *
 * Deliberately not a full expression language: no variables, no functions, no
 * dates. Anything it doesn't understand is an error, never executed code.
 */
public final class Calc {
    private Calc() {}

    /**
     * Either ok with a value, or failed with value 0 and an error message. Check ok before reading
     * value.
     */
    public static final class Result {
        public final boolean ok;
        public final double value;
        public final String error;

        private Result(boolean ok, double value, String error) {
            this.ok = ok;
            this.value = value;
            this.error = error;
        }

        public static Result ok(double value) {
            return new Result(true, value, null);
        }

        public static Result fail(String error) {
            return new Result(false, 0, error);
        }
    }

    public static Result evaluate(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            return Result.fail("مفيش حاجة نحسبها");
        }
        try {
            // Every comma becomes a decimal point, so "1,5" is 1.5, while a thousands separator as
            // in "1,000" yields 1.
            String prepared = raw
                    .replace('×', '*')
                    .replace('÷', '/')
                    .replace('−', '-')
                    .replace("٫", ".")     // Arabic decimal separator
                    .replace(',', '.');    // European decimal comma
            // Arabic-Indic digits to ASCII digits.
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < prepared.length(); i++) {
                char c = prepared.charAt(i);
                if (c >= '٠' && c <= '٩') {
                    // Arabic-Indic digits are contiguous, so the offset from their zero digit maps
                    // each one onto '0' to '9'.
                    out.append((char) ('0' + (c - '٠')));
                } else {
                    out.append(c);
                }
            }
            prepared = out.toString();
            // Drop whitespace.
            prepared = prepared.replaceAll("\\s+", "");

            Parser parser = new Parser(prepared);
            double value = parser.parseExpression();
            // Parsing stops at the first character no rule accepts. For example, "2)3" leaves ")3"
            // unread and fails here.
            if (!parser.atEnd()) {
                return Result.fail("في حاجة زيادة في التعبير");
            }
            // A zero divisor is caught in the parser, but results like 0^-1 become Infinity and
            // are caught here.
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                return Result.fail("الناتج مش رقم صحيح (قسمة على صفر؟)");
            }
            return Result.ok(value);
        } catch (ArithmeticException e) {
            return Result.fail("قسمة على صفر");
        } catch (NumberFormatException e) {
            // A slice such as "1..2" fails in Double.parseDouble, whose message is not for the user.
            return Result.fail("تعبير غير صحيح");
        } catch (IllegalArgumentException e) {
            return Result.fail(e.getMessage() != null ? e.getMessage() : "تعبير غير صحيح");
        } catch (Exception e) {
            return Result.fail("تعبير غير صحيح");
        }
    }

    /** Format a result: integral values lose the ".0", decimals keep precision. */
    public static String format(double value) {
        // Whole values below 1e15 in magnitude print as a long, so 12.0 becomes "12". Fractional
        // or larger values go on to six decimals.
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return String.valueOf((long) value);
        }
        String text = String.format(Locale.US, "%.6f", value);
        // Trim trailing zeros:  12.500000 → 12.5
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        // After trimming, "0.000000" becomes "0.", and dropping the dot leaves "0". So magnitudes
        // below 0.0000005 print as 0, or as -0 when negative.
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    private static final class Parser {
        private final String s;
        /**
         * Cursor into s. Each rule advances it only past the characters it consumes, and atEnd
         * turns true once the cursor passes the last one.
         */
        private int i;

        Parser(String s) {
            this.s = s;
        }

        boolean atEnd() {
            return i >= s.length();
        }

        // expression := term (('+' | '-') term)*
        double parseExpression() {
            double value = parseTerm();
            while (true) {
                if (atEnd()) {
                    return value;
                }
                char c = s.charAt(i);
                if (c == '+') {
                    i++;
                    value += parseTerm();
                } else if (c == '-') {
                    i++;
                    value -= parseTerm();
                } else {
                    return value;
                }
            }
        }

        // term := power (('*' | '/') power)*
        double parseTerm() {
            double value = parsePower();
            while (true) {
                if (atEnd()) {
                    return value;
                }
                char c = s.charAt(i);
                if (c == '*') {
                    i++;
                    value *= parsePower();
                } else if (c == '/') {
                    i++;
                    double divisor = parsePower();
                    // Only an exact zero divisor is rejected, and evaluate reports it as division
                    // by zero.
                    if (divisor == 0) {
                        throw new ArithmeticException("div0");
                    }
                    value /= divisor;
                } else {
                    return value;
                }
            }
        }

        // power := unary ('^' power)?
        double parsePower() {
            double value = parseUnary();
            if (!atEnd() && s.charAt(i) == '^') {
                i++;
                // Recursing on the right makes 2^3^2 equal 2^9 = 512. The base comes from
                // parseUnary, so -2^2 is (-2)^2 = 4, and the exponent may carry its own sign, so
                // 2^-1 = 0.5.
                double exponent = parsePower();   // right-associative
                value = Math.pow(value, exponent);
            }
            return value;
        }

        // unary := ('-' | '+')* atom
        double parseUnary() {
            if (atEnd()) {
                throw new IllegalArgumentException("التعبير ناقص");
            }
            char c = s.charAt(i);
            if (c == '-') {
                i++;
                // Signs stack, so "--3" is 3.
                return -parseUnary();
            }
            if (c == '+') {
                i++;
                return parseUnary();
            }
            return parseAtom();
        }

        // atom := number '%'*  |  '(' expression ')'
        double parseAtom() {
            if (atEnd()) {
                throw new IllegalArgumentException("التعبير ناقص");
            }
            if (s.charAt(i) == '(') {
                i++;
                double value = parseExpression();
                if (atEnd() || s.charAt(i) != ')') {
                    throw new IllegalArgumentException("قوس مش مقفول");
                }
                i++;
                return value;
            }
            int start = i;
            // Digits and dots are gathered greedily, and only Double.parseDouble checks that the
            // slice is a valid number.
            while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                i++;
            }
            if (start == i) {
                throw new IllegalArgumentException("فيه رمز مش مفهوم");
            }
            double value = Double.parseDouble(s.substring(start, i));
            // Each trailing % divides by 100, so "50%" is 0.5 and "200+10%" is 200.1, not 220.
            while (!atEnd() && s.charAt(i) == '%') {
                i++;
                value = value / 100.0;
            }
            return value;
        }
    }
}
