package results;

/**
 * A result looked up by name.
 */
public class ModelResult {
}
