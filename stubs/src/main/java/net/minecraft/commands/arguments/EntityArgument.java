// Stand-in for Minecraft's EntityArgument (not the game): the players form only (a name, @a, @s or @p).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {
    }

    public static EntityArgument players() {
        return new EntityArgument();
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads up to the next space, so bracketed arguments stay in the text: Minecraft parses
        // them as part of the selector.
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected a player name or selector");
        }
        // Only @a, @s and @p pass here, and @a[limit=1] is rejected as unknown; Minecraft also
        // accepts @r and bracketed selector arguments.
        if (text.startsWith("@") && !text.equals("@a") && !text.equals("@s") && !text.equals("@p")) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown selector type '" + text + "'");
        }
        return new EntitySelector(text);
    }
}
