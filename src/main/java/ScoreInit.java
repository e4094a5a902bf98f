/**
 * Made once when HighScoreCanvas is loaded; it holds nothing that the table uses.
 */
final class ScoreInit
{
}
