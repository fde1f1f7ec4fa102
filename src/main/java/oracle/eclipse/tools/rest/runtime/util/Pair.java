package oracle.eclipse.tools.rest.runtime.util;

/**
 * Two elements held together.
 */
public final class Pair<E1, E2> {
  
  private final E1 element1;
  private final E2 element2;
  
  
  /**
   * Constructor.
   * 
   * @param element1
   * first element
   * @param element2
   * second element
   */
  public Pair(
    final E1 element1,
    final E2 element2) {
    this.element1 = element1;
    this.element2 = element2;
  }
  
  
  /**
   * @return the first element
   */
  public E1 getElement1() {
    return element1;
  }
  
  
  /**
   * @return the second element
   */
  public E2 getElement2() {
    return element2;
  }
  
}
