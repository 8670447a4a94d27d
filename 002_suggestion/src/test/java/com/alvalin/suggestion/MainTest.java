/*
 * Exercises the Suggestion plug-in end to end: each test writes config.yml, enables the plug-in
 * through Server, feeds it console lines and compares the printed text and the YAML files. A join
 * line makes a player who holds the permissions named after the name, or every permission with op.
 * A NAME: line types a command as that player. Besides defaults, storage, cooldown and refusals,
 * the tests check that holders of suggestions.check hear a sound and get a notice when someone
 * suggests.
 */
package com.alvalin.suggestion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in in the stand-in server, as the README's start does: console lines in, printed lines and
 * plugins/Suggestion/ out.
 */
class MainTest {
    static final String PREFIX = "§a|[§5Suggestion§a]|";

    @TempDir
    File dir;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;

    Path file(String name) {
        return dir.toPath().resolve("plugins/Suggestion/" + name);
    }

    /**
     * config.yml must exist before enable, which is when the plug-in reads it; an empty string
     * leaves every value to the defaults.
     */
    void start(String config) throws Exception {
        Files.createDirectories(file(""));
        Files.writeString(file("config.yml"), config);
        server = new Server(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.enable(getClass().getClassLoader());
    }

    String run(String... lines) throws Exception {
        // Clearing first keeps output from enable and from earlier runs out of the returned text.
        out.reset();
        server.run(new StringReader(String.join("\n", lines)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void enableWritesDefaultsKeepsOwnersValuesAndDisableRemovesPermissions() throws Exception {
        // The owner sets two values, and these must survive while every missing default is written
        // around them.
        start("Prefix: '&bIdeas'\nMessages:\n  NoSuggestions: '%prefix% &enone'\n");
        String config = Files.readString(file("config.yml"));
        for (String key : new String[] { "Cooldown: 300", "SoundName: ENTITY_PLAYER_LEVELUP", "GotSuggestion:", "NoPermission:", "IncorrectUsage:", "  Cooldown: '%prefix%", "Suggested:", "GetSuggestions:", "ClearedSuggestions:" }) {
            assertTrue(config.contains(key), key);
        }
        assertTrue(config.contains("Prefix: '&bIdeas'") && config.contains("NoSuggestions: '%prefix% &enone'"));
        assertTrue(Files.exists(file("suggestions.yml")));
        assertNotNull(server.getPluginManager().getPermission("suggestions.suggest"));
        assertNotNull(server.getPluginManager().getPermission("suggestions.check"));

        // Alice is op. With nothing stored, the owner's NoSuggestions text prints, with %prefix%
        // replaced and the & codes turned into section signs.
        assertEquals("[Alice] §bIdeas §enone\n", run("join Alice op", "Alice: suggestions"));
        server.disable();
        assertNull(server.getPluginManager().getPermission("suggestions.suggest"));
        assertNull(server.getPluginManager().getPermission("suggestions.check"));
    }

    @Test
    void suggestStoresEachPlayersListOnDisk() throws Exception {
        start("Cooldown: 0\n");
        // Cooldown 0 lets Bob suggest twice. more   maps is stored as more maps because console
        // words are split on whitespace, and the leading slash of /suggest is dropped before
        // lookup.
        String printed = run("join Bob suggestions.suggest", "join Dan suggestions.suggest", "Bob: suggest more   maps", "Dan: suggest pvp", "Bob: /suggest a shop");
        assertTrue(printed.contains("[Bob] " + PREFIX + " §aSuggested §6more maps\n"), printed);
        assertTrue(printed.contains("[Bob] " + PREFIX + " §aSuggested §6a shop\n"), printed);
        assertEquals("Suggestions:\n  Bob:\n  - more maps\n  - a shop\n  Dan:\n  - pvp\n", Files.readString(file("suggestions.yml")));
    }

    @Test
    void suggestRefusals() throws Exception {
        start("");
        String printed = run("join Bob suggestions.suggest", "join Carol", "suggest hi", "Carol: suggest hi", "Bob: suggest", "Bob: suggest one", "Bob: suggest two");
        // Every refusal is followed by the usage line, which the server sends only when the
        // command returns false.
        assertTrue(printed.startsWith("[CONSOLE] §cYou Must Be A Player To Use This Command!\n[CONSOLE] /suggest <suggestion>\n"
                + "[Carol] " + PREFIX + " §cYou do not have permission to perform this command!\n[Carol] /suggest <suggestion>\n"
                + "[Bob] " + PREFIX + " §cIncorrect command usage! \n§aCorrect Usage: §6/suggest <suggestion>\n[Bob] /suggest <suggestion>\n"), printed);
        // (?s) lets .* cross lines and \Q...\E quotes the prefix. 299 covers a second passing
        // between Bob's two suggestions under the default 300-second cooldown.
        assertTrue(printed.matches("(?s).*\\[Bob] \\Q" + PREFIX + "\\E §cYou cannot suggest another thing for §6(300|299) §cseconds!\n"), printed);
        assertEquals("Suggestions:\n  Bob:\n  - one\n", Files.readString(file("suggestions.yml")));
    }

    @Test
    void suggestNoticesHoldersOfCheck() throws Exception {
        // The sound name is given in lowercase, yet BLOCK_NOTE_BLOCK_PLING is what Eve hears, so
        // the name must still resolve.
        start("SoundName: block_note_block_pling\n");
        String printed = run("join Eve suggestions.check", "join Bob suggestions.suggest", "Bob: suggest more maps");
        // Eve holds only check: she hears the sound and then gets the notice, both after Bob's own
        // confirmation. Bob lacks check and gets no notice.
        assertEquals("[Bob] " + PREFIX + " §aSuggested §6more maps\n[Eve] sound BLOCK_NOTE_BLOCK_PLING\n[Eve] " + PREFIX + " §6Bob §asuggested §6more maps\n", printed);
    }

    @Test
    void suggestionsListsGroupedAndRefuses() throws Exception {
        start("Cooldown: 0\n");
        String printed = run("join Alice suggestions.check", "join Bob suggestions.suggest", "join Dan suggestions.suggest", "Alice: suggestions",
                "Bob: suggest more maps", "Dan: suggest pvp", "Bob: suggest a shop", "Alice: suggestions view", "Bob: suggestions", "suggestions");
        assertTrue(printed.contains("[Alice] " + PREFIX + " §cThere are no suggestions!\n"), printed);
        // Entries are grouped under each player name in storing order, and the listing ends with
        // an empty line.
        assertTrue(printed.contains("[Alice] " + PREFIX + " §6Suggestions: \n§aBob\n§a- §6more maps\n§a- §6a shop\n§aDan\n§a- §6pvp\n\n"), printed);
        assertTrue(printed.endsWith("[Bob] " + PREFIX + " §cYou do not have permission to perform this command!\n[Bob] /suggestions [view/clear]\n"
                + "[CONSOLE] §cYou Must Be A Player To Use This Command!\n[CONSOLE] /suggestions [view/clear]\n"), printed);
    }

    @Test
    void suggestionsClearEmptiesTheListAndTheFileAtStop() throws Exception {
        start("");
        // wipe is not a known argument, so it earns the incorrect-usage message before clear
        // empties the list.
        String printed = run("join Alice op", "Alice: suggest more maps", "Alice: suggestions wipe", "Alice: suggestions clear", "Alice: suggestions");
        assertTrue(printed.endsWith("[Alice] " + PREFIX + " §cIncorrect command usage! \n§aCorrect Usage: §6/suggestions [view/clear]\n[Alice] /suggestions [view/clear]\n"
                + "[Alice] " + PREFIX + " §aSuccessfully cleared suggestions!\n[Alice] " + PREFIX + " §cThere are no suggestions!\n"), printed);
        // suggestions.yml is read only after disable, which is when this test expects the emptied
        // list to be saved.
        server.disable();
        assertFalse(Files.readString(file("suggestions.yml")).contains("more maps"));
    }
}
