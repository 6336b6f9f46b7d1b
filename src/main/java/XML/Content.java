package XML;

/**
 * A run of an element's text, as it stands among the element's file contents.
 */
public class Content {
	private String text_;

	public Content(String text) {
		text_ = text;
	}

	/**
	 * XMLFileWriter escapes this text on writing, so it is kept unescaped here.
	 */
	public String toString() {
		return text_;
	}
}
