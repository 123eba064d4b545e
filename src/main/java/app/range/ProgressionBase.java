package app.range;

/**
 * Package-private abstract class with no members; only app.range code can extend it.
 */
abstract class ProgressionBase {
}
