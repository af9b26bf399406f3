package unnamed;

public interface NamedElement {
	/**
	 * Returns the name of this element.
	 * 
	 * @return the name of this element.
	 */
	Identifier getName();

}
