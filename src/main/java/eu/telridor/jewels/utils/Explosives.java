/*
 * Empty class with no fields or methods, holding no state or behaviour.
 */
package eu.telridor.jewels.utils;

public class Explosives {
}
