/*
 * Pulls JSON tokens one at a time from a Reader through a 1024-char buffer, guided by a stack of
 * scopes that records where in the document the reader is. peek works out the next token from the
 * top scope, caches it with any name or raw value text, and updates the stack. The public consume
 * methods check that cached token and clear it, so the next peek reads further. Character helpers
 * skip whitespace and lenient comments, read quoted strings with escapes and read unquoted
 * literals, refilling the buffer as they go. Bad input raises IOException with the nearby text,
 * and a consume call that does not match the token raises IllegalStateException.
 */
package net.daum.mf.common.data.json.impl;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON 문서를 토큰 단위로 읽는 스트리밍 리더.
 * <p>
 * peek()으로 다음 토큰의 종류를 보고, 그 종류에 맞는 메소드(beginObject, nextName,
 * nextCharacters, ...)로 토큰을 소비한다. 값은 종류(STRING, NUMBER, BOOLEAN)와 상관없이
 * nextCharacters()로 원래 문자열 그대로 읽는다.
 * <p>
 * strict 모드에서는 최상위 값이 객체나 배열이어야 하고 문서 끝에 다른 값이 올 수 없다.
 * lenient 모드에서는 주석(//, #, /* *&#47;), 작은따옴표 문자열, 따옴표 없는 이름과 값,
 * '=' 또는 "=>" 구분자, ';' 구분자, 여러 개의 최상위 값을 허용한다.
 */
public class JsonReader implements Closeable {

	/**
	 * Unquoted literals are compared with these exact, case-sensitive spellings, so True is not a
	 * boolean and is read as a lenient string.
	 */
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	private static final String NULL = "null";

	private final Reader in;

	private boolean lenient = false;

	/**
	 * Read window: the chars from pos up to limit are unread, with 0 <= pos <= limit <=
	 * buffer.length; fillBuffer moves them to the front before reading more.
	 */
	private final char[] buffer = new char[1024];
	private int pos = 0;
	private int limit = 0;

	/**
	 * The bottom entry is always a document scope or CLOSED, because pop is only reached from
	 * array and object scopes; the top entry decides how peek reads the next token.
	 */
	private final List<JsonScope> stack = new ArrayList<JsonScope>();

	/**
	 * 다음 토큰. 아직 읽지 않았으면 null.
	 */
	private JsonToken token;

	/**
	 * NAME 토큰의 이름.
	 */
	private String name;

	/**
	 * STRING, NUMBER, BOOLEAN 토큰의 문자열 값.
	 */
	private String value;

	/**
	 * Starts with one EMPTY_DOCUMENT scope, so the first peek reads the top-level value; a null
	 * reader is rejected at once.
	 */
	public JsonReader(Reader in) {
		if (in == null) {
			throw new NullPointerException("in == null");
		}
		this.in = in;
		push(JsonScope.EMPTY_DOCUMENT);
	}

	/**
	 * The flag is read at each syntax check, so a change applies to tokens read after the call; a
	 * token already cached by peek keeps the outcome of the mode it was read under.
	 */
	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	public void beginArray() throws IOException {
		expect(JsonToken.BEGIN_ARRAY);
	}

	public void endArray() throws IOException {
		expect(JsonToken.END_ARRAY);
	}

	public void beginObject() throws IOException {
		expect(JsonToken.BEGIN_OBJECT);
	}

	public void endObject() throws IOException {
		expect(JsonToken.END_OBJECT);
	}

	public void nextNull() throws IOException {
		expect(JsonToken.NULL);
	}

	public String nextName() throws IOException {
		// peek runs first so the method works without a prior peek, and the name is saved before
		// advance clears it.
		peek();
		if (token != JsonToken.NAME) {
			throw new IllegalStateException("Expected a name but was " + token);
		}
		String result = name;
		advance();
		return result;
	}

	/**
	 * 다음 STRING, NUMBER 또는 BOOLEAN 값을 문서에 적힌 문자열 그대로 반환한다.
	 */
	public String nextCharacters() throws IOException {
		// The text comes back as written, e.g. 1.50 stays "1.50" and true stays "true"; a quoted
		// string comes back unescaped and without its quotes. A NULL token is refused here because
		// literalToken clears value for it; nextNull consumes it.
		peek();
		if (token != JsonToken.STRING && token != JsonToken.NUMBER && token != JsonToken.BOOLEAN) {
			throw new IllegalStateException("Expected a value but was " + token);
		}
		String result = value;
		advance();
		return result;
	}

	public JsonToken peek() throws IOException {
		// A cached token is returned unchanged, so repeated peeks consume nothing until a consume
		// method calls advance.
		if (token != null) {
			return token;
		}

		switch (peekStack()) {
			case EMPTY_DOCUMENT:
				// The top is replaced before nextValue, so a '[' or '{' pushed by it sits above
				// the document scope, and after it closes the document is read as
				// NONEMPTY_DOCUMENT.
				replaceTop(JsonScope.NONEMPTY_DOCUMENT);
				JsonToken first = nextValue();
				if (!lenient && first != JsonToken.BEGIN_ARRAY && first != JsonToken.BEGIN_OBJECT) {
					throw syntaxError("Expected JSON document to start with '[' or '{'");
				}
				return first;
			case EMPTY_ARRAY:
				return nextInArray(true);
			case NONEMPTY_ARRAY:
				return nextInArray(false);
			case EMPTY_OBJECT:
				return nextInObject(true);
			case DANGLING_NAME:
				return objectValue();
			case NONEMPTY_OBJECT:
				return nextInObject(false);
			case NONEMPTY_DOCUMENT:
				// After the top-level value, end of input yields END_DOCUMENT; in lenient mode any
				// other char is unread with pos-- and starts another top-level value.
				int c = nextNonWhitespace(false);
				if (c == -1) {
					return token = JsonToken.END_DOCUMENT;
				}
				if (!lenient) {
					throw syntaxError("Expected EOF");
				}
				pos--;
				return nextValue();
			// close leaves only CLOSED on the stack, so every later peek, and each consume method
			// through it, throws.
			case CLOSED:
			default:
				throw new IllegalStateException("JsonReader is closed");
		}
	}

	public void close() throws IOException {
		// Clearing the cached token matters, or peek would return it without ever looking at the
		// CLOSED scope.
		token = null;
		name = null;
		value = null;
		stack.clear();
		stack.add(JsonScope.CLOSED);
		in.close();
	}

	// -----------------------------------------------------------------
	// token

	private void expect(JsonToken expected) throws IOException {
		// A mismatch throws without consuming, so the caller can still read the token another way.
		peek();
		if (token != expected) {
			throw new IllegalStateException("Expected " + expected + " but was " + token);
		}
		advance();
	}

	private void advance() {
		token = null;
		name = null;
		value = null;
	}

	/**
	 * The first element marks the array NONEMPTY before anything else, so even [] passes through
	 * that state before END_ARRAY pops it. Each later element must follow ',' (or ';' when
	 * lenient), or the array must close with ']'.
	 */
	private JsonToken nextInArray(boolean firstElement) throws IOException {
		if (firstElement) {
			replaceTop(JsonScope.NONEMPTY_ARRAY);
		} else {
			switch (nextNonWhitespace(true)) {
				case ']':
					pop();
					return token = JsonToken.END_ARRAY;
				case ';':
					checkLenient();
					break;
				case ',':
					break;
				default:
					throw syntaxError("Unterminated array");
			}
		}

		if (firstElement) {
			// One char is read to detect an empty array, and anything else is pushed back with
			// pos-- for nextValue; whitespace and comments skipped before it stay consumed.
			if (nextNonWhitespace(true) == ']') {
				pop();
				return token = JsonToken.END_ARRAY;
			}
			pos--;
		}
		return nextValue();
	}

	/**
	 * Reads the separator and then a member name, leaving DANGLING_NAME on top so the following
	 * peek goes to objectValue for the ':' and the value. The first member skips the separator
	 * check.
	 */
	private JsonToken nextInObject(boolean firstElement) throws IOException {
		if (firstElement) {
			if (nextNonWhitespace(true) == '}') {
				pop();
				return token = JsonToken.END_OBJECT;
			}
			pos--;
		} else {
			switch (nextNonWhitespace(true)) {
				case '}':
					pop();
					return token = JsonToken.END_OBJECT;
				case ';':
					checkLenient();
					break;
				case ',':
					break;
				default:
					throw syntaxError("Unterminated object");
			}
		}

		// A name may be double-quoted, single-quoted (lenient) or bare (lenient). A bare name ends
		// at the first delimiter nextLiteral stops at, e.g. lenient {a b:1} reads the name "a" and
		// then fails on 'b' in objectValue.
		int quote = nextNonWhitespace(true);
		switch (quote) {
			case '\'':
				checkLenient();
				name = nextString((char) quote);
				break;
			case '"':
				name = nextString((char) quote);
				break;
			default:
				checkLenient();
				pos--;
				name = nextLiteral();
				if (name.length() == 0) {
					throw syntaxError("Expected name");
				}
				break;
		}

		replaceTop(JsonScope.DANGLING_NAME);
		return token = JsonToken.NAME;
	}

	/**
	 * Accepts ':' in any mode, and '=' or "=>" only when lenient; e.g. a=1 and a=>1 both go on to
	 * read the value 1.
	 */
	private JsonToken objectValue() throws IOException {
		switch (nextNonWhitespace(true)) {
			case ':':
				break;
			case '=':
				checkLenient();
				// The bounds check refills when '=' was the last buffered char; at end of input
				// the '>' test is skipped and nextValue then reports the missing value.
				if ((pos < limit || fillBuffer(1)) && buffer[pos] == '>') {
					pos++;
				}
				break;
			default:
				throw syntaxError("Expected ':'");
		}

		// Set before nextValue, so a nested object or array is pushed above NONEMPTY_OBJECT, and
		// once it ends the next peek expects ',' or '}'.
		replaceTop(JsonScope.NONEMPTY_OBJECT);
		return nextValue();
	}

	private JsonToken nextValue() throws IOException {
		// The first non-space char picks the token: a brace or bracket pushes a new empty scope, a
		// quote starts a string, and anything else is unread and read as a bare literal.
		int c = nextNonWhitespace(true);
		switch (c) {
			case '{':
				push(JsonScope.EMPTY_OBJECT);
				return token = JsonToken.BEGIN_OBJECT;
			case '[':
				push(JsonScope.EMPTY_ARRAY);
				return token = JsonToken.BEGIN_ARRAY;
			case '\'':
				checkLenient();
				value = nextString((char) c);
				return token = JsonToken.STRING;
			case '"':
				value = nextString((char) c);
				return token = JsonToken.STRING;
			default:
				pos--;
				value = nextLiteral();
				// An empty literal means the char is a delimiter with no value before it, e.g. the
				// second ',' in [1,,2] or a ':' where a value should be.
				if (value.length() == 0) {
					throw syntaxError("Expected literal value");
				}
				return token = literalToken(value);
		}
	}

	private JsonToken literalToken(String literal) throws IOException {
		// null, true, false and JSON numbers are accepted in any mode; any other bare text, e.g.
		// 01 or abc, becomes a STRING only in lenient mode.
		if (NULL.equals(literal)) {
			value = null;
			return JsonToken.NULL;
		}
		if (TRUE.equals(literal) || FALSE.equals(literal)) {
			return JsonToken.BOOLEAN;
		}
		if (isNumber(literal)) {
			return JsonToken.NUMBER;
		}
		checkLenient();
		return JsonToken.STRING;
	}

	/**
	 * -?(0|[1-9][0-9]*)(\.[0-9]+)?([eE][+-]?[0-9]+)?
	 */
	private static boolean isNumber(String s) {
		// i walks the pattern left to right and must end exactly at n. E.g. -0.5e+3 passes every
		// part, while 01 stops after the leading 0 with i=1 != 2 and fails, as do 1. and 1e.
		int i = 0;
		int n = s.length();
		if (i < n && s.charAt(i) == '-') {
			i++;
		}
		if (i >= n || !isDigit(s.charAt(i))) {
			return false;
		}
		// A leading 0 takes exactly one digit, so a number with extra leading zeros is rejected.
		if (s.charAt(i) == '0') {
			i++;
		} else {
			while (i < n && isDigit(s.charAt(i))) {
				i++;
			}
		}
		if (i < n && s.charAt(i) == '.') {
			i++;
			if (i >= n || !isDigit(s.charAt(i))) {
				return false;
			}
			while (i < n && isDigit(s.charAt(i))) {
				i++;
			}
		}
		if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
			i++;
			if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
				i++;
			}
			if (i >= n || !isDigit(s.charAt(i))) {
				return false;
			}
			while (i < n && isDigit(s.charAt(i))) {
				i++;
			}
		}
		return i == n;
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	// -----------------------------------------------------------------
	// characters

	/**
	 * Keeps the unread characters, moves them to the start of the buffer and reads until at
	 * least minimum characters are available. Returns false at the end of the input.
	 */
	private boolean fillBuffer(int minimum) throws IOException {
		// Compaction example: pos=1000 and limit=1024 copy the 24 unread chars to the front,
		// giving pos=0 and limit=24, and reading fills the remaining 1000 slots. Callers can then
		// index up to buffer[pos+minimum-1] when it returns true.
		if (pos != limit) {
			System.arraycopy(buffer, pos, buffer, 0, limit - pos);
			limit -= pos;
		} else {
			limit = 0;
		}
		pos = 0;

		int read;
		// Returns true once at least minimum chars are held; at end of input it returns false, and
		// any partial chars that were read stay in the buffer.
		while ((read = in.read(buffer, limit, buffer.length - limit)) != -1) {
			limit += read;
			if (limit >= minimum) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Consumes and returns the next character that is neither whitespace nor part of a comment,
	 * or -1 at the end of the input when throwOnEof is false.
	 */
	private int nextNonWhitespace(boolean throwOnEof) throws IOException {
		// '#' and '/' start comments only in lenient mode; in strict mode, or when '/' is not
		// followed by '/' or '*', they are returned as ordinary chars for the caller to reject.
		while (pos < limit || fillBuffer(1)) {
			char c = buffer[pos];
			if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
				pos++;
				continue;
			}

			if (lenient && c == '#') {
				pos++;
				skipToEndOfLine();
				continue;
			}

			if (lenient && c == '/') {
				// fillBuffer(2) compacts first, so pos+1 is in range when it returns true; when it
				// returns false, the lone '/' at the end is returned.
				if (pos + 1 < limit || fillBuffer(2)) {
					char next = buffer[pos + 1];
					if (next == '/') {
						pos += 2;
						skipToEndOfLine();
						continue;
					}
					if (next == '*') {
						pos += 2;
						skipBlockComment();
						continue;
					}
				}
			}

			pos++;
			return c;
		}

		// Structural reads pass true and get an EOFException; only the after-document check passes
		// false, to detect a clean end.
		if (throwOnEof) {
			throw new EOFException("End of input near " + snippet());
		}
		return -1;
	}

	/**
	 * The newline itself is consumed too; a comment that runs to the end of input just ends the
	 * loop.
	 */
	private void skipToEndOfLine() throws IOException {
		while (pos < limit || fillBuffer(1)) {
			char c = buffer[pos++];
			if (c == '\n' || c == '\r') {
				return;
			}
		}
	}

	private void skipBlockComment() throws IOException {
		while (pos + 1 < limit || fillBuffer(2)) {
			if (buffer[pos] == '*' && buffer[pos + 1] == '/') {
				pos += 2;
				return;
			}
			pos++;
		}
		throw syntaxError("Unterminated comment");
	}

	/**
	 * Reads a quoted string whose opening quote was consumed, up to and including the closing
	 * quote, and returns it unescaped.
	 */
	private String nextString(char quote) throws IOException {
		// Only the matching quote ends the string, so a '"' inside a single-quoted string needs no
		// escape; raw newlines and other control chars are copied as they are.
		StringBuilder sb = new StringBuilder();
		while (pos < limit || fillBuffer(1)) {
			char c = buffer[pos++];
			if (c == quote) {
				return sb.toString();
			}
			if (c == '\\') {
				sb.append(readEscapeCharacter());
			} else {
				sb.append(c);
			}
		}
		throw syntaxError("Unterminated string");
	}

	private char readEscapeCharacter() throws IOException {
		if (pos == limit && !fillBuffer(1)) {
			throw syntaxError("Unterminated escape sequence");
		}

		char escaped = buffer[pos++];
		switch (escaped) {
			case 'u':
				// fillBuffer(4) compacts, so the four hex chars start at pos; text that
				// Integer.parseInt cannot read in base 16 becomes a syntax error.
				if (pos + 4 > limit && !fillBuffer(4)) {
					throw syntaxError("Unterminated escape sequence");
				}
				String hex = new String(buffer, pos, 4);
				pos += 4;
				try {
					return (char) Integer.parseInt(hex, 16);
				} catch (NumberFormatException e) {
					throw syntaxError("Invalid escape sequence \\u" + hex);
				}
			case 't':
				return '\t';
			case 'b':
				return '\b';
			case 'n':
				return '\n';
			case 'r':
				return '\r';
			case 'f':
				return '\f';
			default:
				// '"', '\'', '\\' and '/' stand for themselves.
				return escaped;
		}
	}

	/**
	 * Reads an unquoted name or value up to the next delimiter, which is left unread.
	 */
	private String nextLiteral() throws IOException {
		// The delimiter is left unread for the caller. '/', '\\', ';', '#' and '=' end a literal
		// only in lenient mode and make strict mode throw, e.g. strict [1;2] fails here. At end of
		// input the text read so far is returned, which may be empty.
		StringBuilder sb = new StringBuilder();
		while (pos < limit || fillBuffer(1)) {
			char c = buffer[pos];
			switch (c) {
				case '/':
				case '\\':
				case ';':
				case '#':
				case '=':
					checkLenient();
					return sb.toString();
				case '{':
				case '}':
				case '[':
				case ']':
				case ':':
				case ',':
				case ' ':
				case '\t':
				case '\f':
				case '\r':
				case '\n':
					return sb.toString();
				default:
					sb.append(c);
					pos++;
					break;
			}
		}
		return sb.toString();
	}

	// -----------------------------------------------------------------
	// scope stack

	private JsonScope peekStack() {
		// The list is never empty here: the constructor and close each leave one scope, and pop
		// only removes array and object scopes.
		return stack.get(stack.size() - 1);
	}

	private void push(JsonScope scope) {
		stack.add(scope);
	}

	private JsonScope pop() {
		return stack.remove(stack.size() - 1);
	}

	private void replaceTop(JsonScope scope) {
		stack.set(stack.size() - 1, scope);
	}

	// -----------------------------------------------------------------
	// errors

	private void checkLenient() throws IOException {
		if (!lenient) {
			throw syntaxError("Use JsonReader.setLenient(true) to accept malformed JSON");
		}
	}

	/**
	 * The exception is thrown here, so a caller's throw statement is never reached; the return
	 * type only lets callers write throw syntaxError(...) where the compiler needs the branch to
	 * end.
	 */
	private IOException syntaxError(String message) throws IOException {
		throw new IOException(message + " near " + snippet());
	}

	/**
	 * Shows up to 20 chars on each side of pos from the current buffer only. Text already moved
	 * out by fillBuffer's compaction is not shown, e.g. right after a refill pos=0 leaves no text
	 * before pos.
	 */
	private CharSequence snippet() {
		StringBuilder snippet = new StringBuilder();
		int beforePos = Math.min(pos, 20);
		snippet.append(buffer, pos - beforePos, beforePos);
		int afterPos = Math.min(limit - pos, 20);
		snippet.append(buffer, pos, afterPos);
		return snippet;
	}
}
