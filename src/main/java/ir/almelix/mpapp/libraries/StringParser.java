package ir.almelix.mpapp.libraries;

/**
 * The DAO's constructor makes one of these; nothing else of it is called.
 */
public class StringParser {
}
