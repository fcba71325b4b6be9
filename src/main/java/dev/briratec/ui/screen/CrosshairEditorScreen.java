/*
 * Runs an interactive pixel editor over the crosshair list held by CrosshairModule. The
 * constructor builds editor-owned settings, tool widgets, template thumbnails and buttons, then
 * syncFromData copies the selected crosshair's style into those settings. Each frame, method_25394
 * animates opening, closing and preview, then calls drawLeft, drawCenter and drawRight, which
 * store the list, canvas, strip, tools and preview-box bounds that the input handlers hit-test
 * later. Mouse presses go through handleClick in a fixed priority order. A canvas stroke pushes
 * one undo snapshot on press, paints through paintAt and paintLine while dragging, and is kept or
 * rolled back on release; the undo and redo stacks belong to the current selection.
 */
package dev.briratec.ui.screen;

import dev.briratec.compat.KScreen;
import dev.briratec.config.ConfigManager;
import dev.briratec.crosshair.CrosshairCodec;
import dev.briratec.crosshair.CrosshairData;
import dev.briratec.crosshair.CrosshairRenderer;
import dev.briratec.crosshair.CrosshairTemplates;
import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.settings.ClickGuiModule;
import dev.briratec.module.impl.visuals.CrosshairModule;
import dev.briratec.render.anim.FrameClock;
import dev.briratec.setting.BoolSetting;
import dev.briratec.setting.ColorSetting;
import dev.briratec.setting.ModeSetting;
import dev.briratec.setting.NumberSetting;
import dev.briratec.setting.Setting;
import dev.briratec.ui.Palette;
import dev.briratec.ui.Theme;
import dev.briratec.ui.anim.Anim;
import dev.briratec.ui.clickgui.Controls;
import dev.briratec.ui.clickgui.GuiContext;
import dev.briratec.ui.clickgui.KeyCapture;
import dev.briratec.ui.clickgui.ScrollBar;
import dev.briratec.ui.clickgui.TextBox;
import dev.briratec.ui.clickgui.widget.SettingWidget;
import dev.briratec.ui.render.Icon;
import dev.briratec.ui.render.Overlays;
import dev.briratec.ui.render.RoundRect;
import dev.briratec.ui.render.Sprites;
import dev.briratec.ui.render.UiText;
import dev.briratec.ui.widget.MenuWidget;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;

/**
 * Pixel-crosshair editor: crosshair library on the left, drawing canvas and template strip in the
 * center, palette and tool settings on the right.
 */
public final class CrosshairEditorScreen extends KScreen implements GuiContext {

    /**
     * Layout sizes in GUI units. The two side columns are fixed by LEFT_W and RIGHT_W, and the
     * center column gets the rest. Template tiles are STRIP_H - 14 = 36 units square, and list
     * rows sit ITEM_H + 2 = 20 apart.
     */
    private static final float LEFT_W = 128, RIGHT_W = 160, BAR_H = 24, STRIP_H = 50, ITEM_H = 18, BTN_H = 16, PAD = 8;
    /**
     * Cap on stored undo snapshots. pushUndo drops the oldest entries from the tail once the deque
     * grows past it.
     */
    private static final int UNDO_LIMIT = 64;
    /**
     * Brush swatches. drawRight draws them and handleClick hit-tests them, five per row in two
     * rows, so both places must use the same geometry.
     */
    private static final int[] PALETTE = {
            0xFFFFFF, 0x000000, 0xFF4040, 0xFF9A2E, 0xFFD43B,
            0x4CD964, 0x2ED3C6, 0x3B82F6, 0x9B5CF6, 0xFF6FB5
    };
    /**
     * Fill colors for the 1:1 preview box. previewBackground indexes this array and a click
     * advances it modulo its length.
     */
    private static final int[] PREVIEW_BACKGROUNDS = {0x1B1B20, 0x8FB8E8, 0xD9D9D9, 0x4E7A3A};

    /**
     * These static fields outlive one editor instance, so brush color, thickness, mirror mode and
     * preview background carry over to the next editor opened in the same run. The constructor
     * reads the first three into settings and their onChange handlers write them back.
     */
    private static int sessionBrush = 0xFFFFFF;
    private static int sessionThickness = 1;
    private static int sessionMirror;
    private static int previewBackground;

    private static final float PREVIEW_BOX = 58;

    private final FrameClock clock = new FrameClock();
    /**
     * Both stacks hold full copies of the current crosshair, newest at the head (push/pop). Copies
     * are used so that later edits to the live object don't alter stored history.
     */
    private final Deque<CrosshairData> undo = new ArrayDeque<>();
    private final Deque<CrosshairData> redo = new ArrayDeque<>();
    private final ColorSetting brush;
    private final NumberSetting thickness, gridSize, pixel, opacity;
    private final ModeSetting mirror, shape;
    private final BoolSetting outline, centerDot, dynamic, invert;
    private final ColorSetting outlineColor, centerDotColor;
    private final NumberSetting gap;
    /**
     * Mixed list in display order. class_2561 entries are section headers and SettingWidget
     * entries are controls; drawRight and handleClick tell them apart with instanceof.
     */
    private final List<Object> toolEntries = new ArrayList<>();
    /**
     * One thumbnail crosshair per entry of CrosshairTemplates.IDS, in the same order, so a strip
     * index below its size also indexes IDS.
     */
    private final List<CrosshairData> builtinTemplates = new ArrayList<>();
    private final TextBox nameBox;
    private final List<Button> buttons = new ArrayList<>();
    private final Button newBtn, duplicateBtn, renameBtn, deleteBtn, importBtn, exportBtn, useBtn, undoBtn, redoBtn, clearBtn, fitBtn, previewBtn, closeBtn;

    private final ScrollBar listBar = new ScrollBar();
    private final ScrollBar toolsBar = new ScrollBar();
    /**
     * Hover animation value per strip tile. It is reallocated, and so reset, whenever the tile
     * count changes.
     */
    private float[] templateHover = new float[0];

    private final class_437 parent;
    private final CrosshairModule module;
    private final ClickGuiModule guiSettings;
    /**
     * time is the sum of frame deltas. open eases from 0 to 1 while opening and back toward 0
     * while closing, and it gates both drawing and input.
     */
    private float time, open;
    private boolean closing;

    /**
     * Index into module.crosshairs(). It can fall out of range when the list shrinks, which is why
     * current() clamps it before use.
     */
    private int selected;
    /**
     * True while syncFromData writes into the settings. The onChange handlers check it, so those
     * writes don't push undo snapshots, resize the grid or restyle the crosshair.
     */
    private boolean syncing;

    private KeyCapture focused;
    /**
     * Set by every focus call. method_25402 clears it before dispatching a click and drops focus
     * if no handler called focus during that click.
     */
    private boolean focusTouched;
    /**
     * While set, this target receives drag and release events ahead of panning and painting.
     */
    private GuiContext.DragTarget dragging;

    // canvas view and stroke state
    private int zoom;        // 0 = fit, else px per cell
    private float panX, panY;
    private boolean panning;
    private double panMouseX, panMouseY;
    private float panStartX, panStartY;
    /**
     * -1 means no stroke is active. 0 paints and 1 erases; method_25406 ends the stroke only on
     * release of the same button.
     */
    private int strokeButton = -1;
    /**
     * Set by paintAt when any cell actually changes value. method_25406 uses it to decide whether
     * the undo snapshot pushed at press time is kept.
     */
    private boolean strokeChanged;
    /** The redo history when the stroke began, given back if the stroke changes nothing. */
    private Deque<CrosshairData> strokeRedo = new ArrayDeque<>();
    /**
     * Last cell the stroke reached. During a drag it can be -1 or size, because method_25403
     * clamps to one cell outside the grid.
     */
    private int lastCellX;
    private int lastCellY;

    private boolean previewMode;
    private float previewAnim;
    private class_2561 status;
    private boolean statusError;
    private float statusTime;
    /**
     * Seconds left for the delete confirmation. delete sets it to 3 and each frame counts it down
     * to 0.
     */
    private float deleteArmed;
    /**
     * Time in milliseconds and row index of the last left click in the list, used to detect a
     * double-click.
     */
    private long lastItemClick;
    private int lastItemClicked = -1;

    // panel bounds (set during draw)
    private float px, py, pw, ph;

    /**
     * Settings are created with own() so the module owns them. Each session-backed setting gets
     * its stored value via set before its onChange handler is attached, so loading the value
     * doesn't write it back.
     */
    public CrosshairEditorScreen(class_437 parent) {
        super(class_2561.method_43471("crosshair.briratec.title"));
        this.parent = parent;
        module = ModuleManager.get(CrosshairModule.class);
        guiSettings = ModuleManager.get(ClickGuiModule.class);
        // The editor opens on the crosshair that is currently active.
        selected = module.activeIndex();
        // brush color, thickness and mirror survive editor re-opens within the session
        brush = own(new ColorSetting("brush_color", 0xFFFFFF));
        brush.set(sessionBrush);
        brush.onChange(v -> sessionBrush = v);
        thickness = own(new NumberSetting("thickness", 1, 1, 4, 1, "px"));
        thickness.set((double) sessionThickness);
        thickness.onChange(v -> sessionThickness = (int) Math.round(v));
        mirror = own(new ModeSetting("mirror", 0, "off", "horizontal", "vertical", "both"));
        mirror.set(sessionMirror);
        mirror.onChange(v -> sessionMirror = v);
        gridSize = own(new NumberSetting("grid_size", CrosshairData.DEFAULT_SIZE, CrosshairData.MIN_SIZE, CrosshairData.MAX_SIZE, 2, ""));
        // Unlike the style settings, a grid-size change is undoable: it pushes a snapshot before
        // resizing the current crosshair. The syncing guard keeps syncFromData's own set from
        // doing either.
        gridSize.onChange(v -> {
            if (!syncing) {
                pushUndo();
                current().resize((int) Math.round(v));
            }
        });
        pixel = own(new NumberSetting("pixel_size", 2, 1, 6, 1, "px"));
        // The remaining style settings route through style(), which writes into current() directly
        // with no undo snapshot and no markDirty call.
        pixel.onChange(v -> style(c -> c.pixel = (int) Math.round(v)));
        shape = own(new ModeSetting("shape", 0, "square", "round"));
        shape.onChange(v -> style(c -> c.shape = v));
        opacity = own(new NumberSetting("opacity", 100, 10, 100, 5, "%"));
        // Stored as a fraction while the setting is in percent: 55 becomes 0.55f. syncFromData
        // converts back with Math.round(opacity * 100).
        opacity.onChange(v -> style(c -> c.opacity = (float) (v / 100)));
        outline = own(new BoolSetting("outline", false));
        outline.onChange(v -> style(c -> c.outline = v));
        outlineColor = own(new ColorSetting("outline_color", 0x000000));
        outlineColor.onChange(v -> style(c -> c.outlineColor = v));
        // While outline is off this color widget reports itself invisible, and drawRight and
        // handleClick skip it. The center-dot color works the same way.
        outlineColor.visibleWhen(outline::isOn);
        gap = own(new NumberSetting("gap", 0, 0, 12, 1, "px"));
        gap.onChange(v -> style(c -> c.gap = (int) Math.round(v)));
        centerDot = own(new BoolSetting("center_dot", false));
        centerDot.onChange(v -> style(c -> c.centerDot = v));
        centerDotColor = own(new ColorSetting("center_dot_color", 0xFFFFFF));
        centerDotColor.onChange(v -> style(c -> c.centerDotColor = v));
        centerDotColor.visibleWhen(centerDot::isOn);
        dynamic = own(new BoolSetting("dynamic", false));
        dynamic.onChange(v -> style(c -> c.dynamic = v));
        invert = own(new BoolSetting("invert", false));
        invert.onChange(v -> style(c -> c.invert = v));

        toolEntries.add(class_2561.method_43471("crosshair.briratec.section.brush"));
        toolEntries.add(SettingWidget.create(brush, this));
        toolEntries.add(SettingWidget.create(thickness, this));
        toolEntries.add(SettingWidget.create(mirror, this));
        toolEntries.add(SettingWidget.create(gridSize, this));
        toolEntries.add(class_2561.method_43471("crosshair.briratec.section.style"));
        for (Setting<?> s : List.of(pixel, shape, opacity, outline, outlineColor, gap, centerDot, centerDotColor, dynamic, invert)) {
            toolEntries.add(SettingWidget.create(s, this));
        }

        // Built-in thumbnails are drawn once on DEFAULT_SIZE grids with a fixed color. Applying a
        // template later redraws it onto the current crosshair in the brush color.
        for (String id : CrosshairTemplates.IDS) {
            CrosshairData template = new CrosshairData(id, CrosshairData.DEFAULT_SIZE);
            CrosshairTemplates.apply(template, id, 0xFFFFFF);
            builtinTemplates.add(template);
        }

        // The text box rejects the '§' character. Every edit sanitizes the text, writes it
        // straight into the current crosshair's name and flags the config as dirty.
        nameBox = new TextBox(this, CrosshairData.MAX_NAME, c -> c != '§', null, null).onChange(name -> {
            current().name = CrosshairData.sanitizeName(name);
            ConfigManager.markDirty();
        });
        // New and duplicate are disabled at the limit. addCrosshair still reports a rejection
        // with a negative index, which the callers check.
        newBtn = button("new", this::createNew, () -> module.crosshairs().size() < CrosshairModule.MAX_CROSSHAIRS);
        duplicateBtn = button("duplicate", this::duplicate, () -> module.crosshairs().size() < CrosshairModule.MAX_CROSSHAIRS);
        renameBtn = button("rename", this::startRename, () -> true);
        // The label switches to the confirm text while deleteArmed is positive. The button is
        // enabled only while more than one crosshair exists, so delete never empties the list that
        // current() depends on.
        deleteBtn = new Button(() -> class_2561.method_43471(deleteArmed > 0
                ? "crosshair.briratec.confirm" : "crosshair.briratec.delete"),
                this::delete, () -> module.crosshairs().size() > 1, false);
        buttons.add(deleteBtn);
        importBtn = button("import", this::importCode, () -> true);
        exportBtn = button("export", this::exportCode, () -> true);
        // When the selection is already active, the label reads in_use and the button is disabled.
        useBtn = new Button(() -> class_2561.method_43471(selected == module.activeIndex()
                ? "crosshair.briratec.in_use" : "crosshair.briratec.use"),
                this::useSelected, () -> selected != module.activeIndex(), true);
        buttons.add(useBtn);
        undoBtn = button("undo", this::undo, () -> !undo.isEmpty());
        redoBtn = button("redo", this::redo, () -> !redo.isEmpty());
        // Clear is enabled only while the canvas has content, and Fit only while zoom or pan
        // differ from the default view.
        clearBtn = button("clear", this::clearCanvas, () -> !current().isEmpty());
        fitBtn = button("fit", this::fitView, () -> zoom != 0 || panX != 0 || panY != 0);
        // Preview requires field_22787 and its field_1687 to be non-null, the same test
        // method_25394 uses for inWorld.
        previewBtn = new Button(() -> class_2561.method_43471("crosshair.briratec.preview"),
                this::startPreview, () -> field_22787 != null && field_22787.field_1687 != null, true);
        buttons.add(previewBtn);
        // The close button has an empty label; drawRight draws the close icon over its background.
        closeBtn = new Button(() -> class_2561.method_43473(), this::startClose, () -> true, false);
        buttons.add(closeBtn);

        // Loads the selected crosshair's style into the settings. The syncing guard keeps this
        // from being taken as an edit.
        syncFromData();
    }

    /**
     * Sets the module as owner of an editor-created setting and returns the setting, so it can
     * wrap construction inline.
     */
    private <S extends Setting<?>> S own(S setting) {
        setting.setOwner(module);
        return setting;
    }

    /**
     * Creates a plain button whose label comes from the "crosshair.briratec." key prefix. It
     * registers the button in buttons, which is the list handleClick scans.
     */
    private Button button(String key, Runnable action, BooleanSupplier enabled) {
        Button b = new Button(() -> class_2561.method_43471("crosshair.briratec." + key), action, enabled, false);
        buttons.add(b);
        return b;
    }

    // ---- state sync -----------------------------------------------------------------

    /** Applies a style edit to the selected crosshair unless settings are being synced from it. */
    private void style(StyleEdit edit) {
        // syncFromData sets many settings in a row. Returning here keeps those writes from being
        // copied back into the crosshair they were read from.
        if (syncing) {
            return;
        }
        edit.apply(current());
    }

    private CrosshairData current() {
        List<CrosshairData> list = module.crosshairs();
        // Clamps selected to [0, size - 1] and stores the result. This requires a non-empty list:
        // with no crosshairs the clamp gives -1 and get throws.
        selected = Math.max(0, Math.min(selected, list.size() - 1));
        return list.get(selected);
    }

    /** Pulls setting values from the selected crosshair without echoing handlers. */
    private void syncFromData() {
        CrosshairData crosshair = current();
        // The try/finally resets syncing even if a set call throws; a flag left on would silently
        // discard every later style edit.
        syncing = true;
        try {
            gridSize.set((double) crosshair.size());
            pixel.set((double) crosshair.pixel);
            shape.set(crosshair.shape);
            opacity.set((double) Math.round(crosshair.opacity * 100));
            outline.set(crosshair.outline);
            outlineColor.set(crosshair.outlineColor);
            gap.set((double) crosshair.gap);
            centerDot.set(crosshair.centerDot);
            centerDotColor.set(crosshair.centerDotColor);
            dynamic.set(crosshair.dynamic);
            invert.set(crosshair.invert);
        } finally {
            syncing = false;
        }
    }

    private void select(int index) {
        // Ignores a re-select and any index out of range. A real change drops focus, clears both
        // histories (their snapshots belong to the previous crosshair), disarms delete and reloads
        // the settings.
        if (index == selected || index < 0 || index >= module.crosshairs().size()) {
            return;
        }
        focus(null);
        selected = index;
        undo.clear();
        redo.clear();
        deleteArmed = 0;
        syncFromData();
    }

    private void setStatus(class_2561 message, boolean error) {
        status = message;
        statusError = error;
        // Messages stay for 4 seconds; drawLeft fades them over the last 0.4 of that.
        statusTime = 4;
    }

    // ---- actions --------------------------------------------------------------------

    private void createNew() {
        // addCrosshair returns a negative index when it rejects the new crosshair. Only on success
        // does the editor select the new entry and open renaming on it.
        CrosshairData created = new CrosshairData(class_2561.method_43471("crosshair.briratec.new_name").getString(), CrosshairData.DEFAULT_SIZE);
        int index = module.addCrosshair(created);
        if (index >= 0) {
            select(index);
            startRename();
        }
    }

    private void duplicate() {
        CrosshairData copy = current().copy();
        // sanitizeName runs on the combined name, so the " 2" suffix is subject to the same name
        // rules as typed names.
        copy.name = CrosshairData.sanitizeName(copy.name + " 2");
        int index = module.addCrosshair(copy);
        if (index >= 0) {
            select(index);
        }
    }

    private void startRename() {
        // Loads the current name into nameBox with setTextSilently, then calls click() on the box.
        // drawItemList shows the box in place of the name while focused equals nameBox.
        nameBox.setTextSilently(current().name);
        nameBox.click();
    }

    private void delete() {
        // Delete takes two presses. The first only arms the button for 3 seconds; a second press
        // within that time removes the crosshair. handleClick disarms on any left click that hits
        // no button.
        if (deleteArmed <= 0) {
            deleteArmed = 3;
            return;
        }
        deleteArmed = 0;
        int index = selected;
        module.remove(index);
        // Keeps the same row position, clamped to the new end. With 3 crosshairs and the last
        // (index 2) deleted, the selection moves to index 1.
        selected = Math.max(0, Math.min(index, module.crosshairs().size() - 1));
        undo.clear();
        redo.clear();
        syncFromData();
    }

    private void useSelected() {
        module.setActive(selected);
        setStatus(class_2561.method_43469("crosshair.briratec.status.active", current().name), false);
    }

    private void importCode() {
        // Reads text from field_22787.field_1774, or uses an empty string when field_22787 is
        // null. An empty string then goes through decode like any other input.
        String clipboard = field_22787 != null ? field_22787.field_1774.method_1460() : "";
        try {
            CrosshairData imported = CrosshairCodec.decode(clipboard);
            int index = module.addCrosshair(imported);
            if (index < 0) {
                setStatus(class_2561.method_43471("crosshair.briratec.status.limit"), true);
                return;
            }
            select(index);
            setStatus(class_2561.method_43469("crosshair.briratec.status.imported", imported.name), false);
        } catch (IllegalArgumentException e) {
            // The exception message becomes the last part of a translation key, so decode's
            // messages must match the status.import_error.* keys.
            setStatus(class_2561.method_43471("crosshair.briratec.status.import_error." + e.getMessage()), true);
        }
    }

    private void exportCode() {
        if (field_22787 != null) {
            // Nothing happens, not even a status message, when field_22787 is null.
            field_22787.field_1774.method_1455(CrosshairCodec.encode(current()));
            setStatus(class_2561.method_43471("crosshair.briratec.status.copied"), false);
        }
    }

    private void clearCanvas() {
        // The snapshot is taken before clearing, so Clear can be undone.
        pushUndo();
        current().clear();
        ConfigManager.markDirty();
    }

    private void fitView() {
        // zoom 0 makes drawCanvas recompute the fit cell size from the canvas bounds, and zero pan
        // centers the grid again.
        zoom = 0;
        panX = 0;
        panY = 0;
    }

    private void startPreview() {
        focus(null);
        previewMode = true;
        // The live selected crosshair is handed to the module, not a copy. endPreview and
        // method_25432 both set the preview back to null.
        module.setPreview(current());
    }

    private void endPreview() {
        previewMode = false;
        module.setPreview(null);
    }

    private void applyTemplate(int index) {
        // Strip indices list built-ins first, then user templates. With 5 built-ins and 2 user
        // templates, index 6 restores from user.get(1). Any higher index changes nothing but still
        // pushes a snapshot; handleClick only passes indices below built-ins plus user templates.
        pushUndo();
        List<CrosshairData> user = module.userTemplates();
        if (index < builtinTemplates.size()) {
            CrosshairTemplates.apply(current(), CrosshairTemplates.IDS[index], brush.rgb());
        } else if (index - builtinTemplates.size() < user.size()) {
            current().restoreFrom(user.get(index - builtinTemplates.size()));
        }
        // Reloads the settings because a template can change the crosshair's size and style, and
        // the widgets would otherwise show stale values.
        syncFromData();
        ConfigManager.markDirty();
    }

    private void saveTemplate() {
        // Stores a copy so later canvas edits don't change the saved template. A false result from
        // addTemplate is reported as the limit status.
        CrosshairData template = current().copy();
        if (module.addTemplate(template)) {
            setStatus(class_2561.method_43469("crosshair.briratec.status.template_saved", template.name), false);
        } else {
            setStatus(class_2561.method_43471("crosshair.briratec.status.limit"), true);
        }
    }

    private void pushUndo() {
        // Called before a change. A new edit discards the redo branch, as usual for linear undo.
        undo.push(current().copy());
        while (undo.size() > UNDO_LIMIT) {
            undo.removeLast();
        }
        redo.clear();
    }

    private void undo() {
        if (undo.isEmpty()) {
            return;
        }
        // Before restoring, the current state moves to the other stack so the step can be
        // reversed. Both directions then re-sync the settings and mark the config dirty.
        redo.push(current().copy());
        current().restoreFrom(undo.pop());
        syncFromData();
        ConfigManager.markDirty();
    }

    private void redo() {
        if (redo.isEmpty()) {
            return;
        }
        undo.push(current().copy());
        current().restoreFrom(redo.pop());
        syncFromData();
        ConfigManager.markDirty();
    }

    @Override
    public void focus(KeyCapture capture) {
        // Notifies the old capture only when focus moves to a different one, so re-focusing the
        // same capture doesn't fire onFocusLost.
        focusTouched = true;
        if (focused != null && focused != capture) {
            focused.onFocusLost();
        }
        focused = capture;
    }

    @Override
    public KeyCapture focused() {
        return focused;
    }

    @Override
    public void startDrag(GuiContext.DragTarget widget) {
        dragging = widget;
    }

    @Override
    public void playClick() {
        // Plays the click sound only when the click GUI's sounds setting is on.
        if (guiSettings.sounds.isOn()) {
            MenuWidget.playClickSound();
        }
    }

    @Override
    public float time() {
        return time;
    }

    @Override
    public float animationSpeed() {
        return guiSettings.animationSpeed.floatValue();
    }

    // ---- lifecycle ------------------------------------------------------------------

    @Override
    protected void method_25426() {
        // Falls back to class_310.method_1551() when field_22787 is null. The value passed to
        // Sprites.ensure comes from the same method_4495 call that sizes the 1:1 preview.
        class_310 mc = field_22787 != null ? field_22787 : class_310.method_1551();
        Sprites.ensure(mc.method_22683().method_4495());
        Overlays.ensure();
    }

    @Override
    public void method_25432() {
        // Marks the config dirty on exit, which also covers style edits that didn't mark it
        // themselves.
        module.setPreview(null);
        ConfigManager.markDirty();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25419() {
        // Sends this close path through startClose, so the fade-out animation runs first.
        startClose();
    }

    private void startClose() {
        // Only the first call does anything. It drops focus, the active drag and the preview;
        // method_25394 later switches to parent once open drops below 0.02.
        if (!closing) {
            closing = true;
            focus(null);
            dragging = null;
            endPreview();
        }
    }

    // ---- rendering ------------------------------------------------------------------

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Frame delta in seconds from FrameClock. It drives every animation and countdown below.
        float dt = clock.tick();
        time += dt;
        float speed = animationSpeed();
        // Closing eases at 15 × speed and opening at 10 × speed, so the fade-out is faster.
        open = Anim.approach(open, closing ? 0 : 1, (closing ? 15 : 10) * speed, dt);
        // Once the close fade is nearly done, control returns to parent and nothing more is drawn
        // this frame.
        if (closing && open < 0.02f) {
            if (field_22787 != null) {
                field_22787.method_1507(parent);
            }
            return;
        }
        previewAnim = Anim.approach(previewAnim, previewMode ? 1 : 0, 12 * speed, dt);
        // Status and delete-confirm timers count down to zero and stop there.
        statusTime = Math.max(0, statusTime - dt);
        deleteArmed = Math.max(0, deleteArmed - dt);
        if (focused == nameBox && !module.crosshairs().contains(current())) {
            focus(null);
        }

        // The panel fades out as the preview animation rises. At previewAnim 1 only the backdrop
        // and the hint remain.
        float opacity = open * (1 - previewAnim);
        boolean inWorld = field_22787 != null && field_22787.field_1687 != null;
        // With field_1687 present the backdrop is a translucent dim scaled by panel opacity;
        // without it the backdrop fades in with open alone.
        if (inWorld) {
            ctx.method_25294(0, 0, field_22789, field_22790, Anim.argb(0.62f * opacity, 0x050506));
        } else {
            ctx.method_25294(0, 0, field_22789, field_22790, Anim.argb(open, 0x0B0B0D));
        }

        if (previewAnim > 0.01f) {
            drawPreviewHint(ctx, open * previewAnim);
        }
        // Returning here skips layout, so the stored bounds keep their last drawn values. Input
        // during preview is already caught by the previewMode checks.
        if (opacity < 0.01f) {
            return;
        }

        // Outside interactive states the mouse is moved to (-1000, -1000), so nothing shows hover.
        // The 0.6 threshold matches the guard in method_25402.
        boolean interactive = !closing && open > 0.6f && !previewMode;
        int mx = interactive ? mouseX : -1000;
        int my = interactive ? mouseY : -1000;

        // panel layout, sliding in while opening
        pw = Math.min(600, field_22789 - 20);
        ph = Math.min(340, field_22790 - 20);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2 + (1 - open) * 14;

        Overlays.radial(ctx, px + pw / 2, py + ph / 2, pw * 0.75f, ph * 0.8f, Theme.accent(0.05f * opacity));
        RoundRect.shadow(ctx, px, py + 6, pw, ph, 12, 22, Anim.argb(0.6f * opacity, 0));
        RoundRect.fill(ctx, px, py, pw, ph, 12, Anim.argb(0.96f * opacity, Palette.PANEL_TOP), Anim.argb(0.96f * opacity, Palette.PANEL_BOTTOM));
        RoundRect.outline(ctx, px, py, pw, ph, 12, 1, Anim.argb(0.08f * opacity, 0xFFFFFF));

        drawLeft(ctx, mx, my, dt, opacity);
        drawCenter(ctx, mx, my, dt, opacity);
        drawRight(ctx, mx, my, dt, opacity);
    }

    private void drawPreviewHint(class_332 ctx, float o) {
        class_2561 hint = class_2561.method_43471("crosshair.briratec.preview_hint");
        float w = field_22793.method_27525(hint) + 20;
        float x = (field_22789 - w) / 2;
        float y = 14;
        RoundRect.fill(ctx, x, y, w, 18, 6, Anim.argb(0.85f * o, 0x121215));
        RoundRect.outline(ctx, x, y, w, 18, 6, 1, Theme.accent(0.5f * o));
        UiText.draw(ctx, field_22793, hint, x + 10, UiText.yForCenter(UiText.Kind.REGULAR, y + 9),
                Anim.argb(o, Palette.TEXT), UiText.Kind.REGULAR);
    }

    /** Left rail: header, crosshair library, naming, copy tools, status messages. */
    private void drawLeft(class_332 ctx, int mx, int my, float dt, float o) {
        // Left column content is a fixed 114 units wide, starting 10 units inside the panel edge.
        float x = px + PAD + 2, w = 114, y = py + 11;
        Sprites.LOGO.draw(ctx, 0, x, y, 12, Anim.argb(o, Theme.accent()));
        UiText.draw(ctx, field_22793, UiText.translatable("crosshair.briratec.title", UiText.Kind.BOLD),
                x + 17, UiText.yForCenter(UiText.Kind.BOLD, y + 6), Anim.argb(o, Palette.TEXT), UiText.Kind.BOLD);

        float bottom = py + ph - PAD;
        // Paired buttons split the width around a 4-unit gap: (114 - 4) / 2 = 55 each.
        float bw = (w - 4) / 2;
        // Rows are stacked from the bottom up (Use, Import/Export, Rename/Delete, New/Duplicate),
        // each BTN_H + 4 = 20 units above the last. ctrlY ends at the top of the highest row.
        float ctrlY = bottom - BTN_H;
        useBtn.layout(x, ctrlY, w, BTN_H);
        ctrlY -= BTN_H + 4;
        importBtn.layout(x, ctrlY, bw, BTN_H);
        exportBtn.layout(x + bw + 4, ctrlY, bw, BTN_H);
        ctrlY -= BTN_H + 4;
        renameBtn.layout(x, ctrlY, bw, BTN_H);
        deleteBtn.layout(x + bw + 4, ctrlY, bw, BTN_H);
        ctrlY -= BTN_H + 4;
        newBtn.layout(x, ctrlY, bw, BTN_H);
        duplicateBtn.layout(x + bw + 4, ctrlY, bw, BTN_H);
        for (Button b : List.of(useBtn, importBtn, exportBtn, renameBtn, deleteBtn, newBtn, duplicateBtn)) {
            b.render(ctx, mx, my, dt, o);
        }

        // The list stops 6 units above the buttons, or higher when a status message needs room.
        float listBottom = ctrlY - 6;
        if (status != null && statusTime > 0) {
            // The message is fully visible until 0.4 seconds remain, then fades: at statusTime 0.2
            // it is at half alpha.
            float alpha = o * Anim.clamp01(statusTime / 0.4f);
            List<class_5481> lines = field_22793.method_1728(status, (int) w);
            // Wrapped lines are 10 units apart and stacked just above the buttons, so two lines
            // start at ctrlY - 24.
            float ty = ctrlY - 4 - lines.size() * 10;
            int color = statusError ? Palette.DANGER : Theme.accentLight();
            for (int i = 0; i < lines.size(); i++) {
                ctx.method_51430(field_22793, lines.get(i), (int) x, (int) (ty + i * 10), Anim.argb(alpha, color), false);
            }
            listBottom = ty - 4;
        }

        // crosshair list
        listX = x - 2;
        // These bounds are stored for handleClick and onScroll, which run between frames.
        listY = py + 32;
        listW = w + 4;
        listH = listBottom - listY;
        drawItemList(ctx, mx, my, dt, o);
    }

    private float listX, listY, listW, listH;
    private float[] itemHover = new float[0];
    private float listScroll, listScrollTarget, listMaxScroll;
    private float toolsX, toolsY, toolsW, toolsH, toolsScroll, toolsScrollTarget, toolsMaxScroll;

    private void drawItemList(class_332 ctx, int mx, int my, float dt, float o) {
        List<CrosshairData> list = module.crosshairs();
        // Resized whenever the crosshair count changes, which resets every row's hover animation.
        if (itemHover.length != list.size()) {
            itemHover = new float[list.size()];
        }
        // Rows have a 20-unit pitch, so 10 crosshairs in a 150-unit list give a maximum scroll of
        // 200 - 150 = 50.
        listMaxScroll = Math.max(0, list.size() * (ITEM_H + 2) - listH);
        // The target is clamped before easing, so a list that shrank doesn't leave the scroll past
        // its new end.
        listScrollTarget = Anim.clamp(listScrollTarget, 0, listMaxScroll);
        listScroll = Anim.approach(listScroll, listScrollTarget, 18, dt);
        ctx.method_44379((int) listX, (int) listY, (int) Math.ceil(listX + listW), (int) Math.ceil(listY + listH));
        for (int i = 0; i < list.size(); i++) {
            float iy = listY + i * (ITEM_H + 2) - listScroll;
            // Rows entirely outside the visible range are skipped, along with their hover update.
            if (iy + ITEM_H < listY || iy > listY + listH) {
                continue;
            }
            CrosshairData data = list.get(i);
            // Hover requires the pointer to be inside both the row and the list, so a row half cut
            // off by the clip can't be hovered from outside the visible area.
            boolean over = Controls.inside(mx, my, listX, Math.max(iy, listY), listW, ITEM_H)
                    && Controls.inside(mx, my, listX, listY, listW, listH);
            itemHover[i] = Anim.approach(itemHover[i], over ? 1 : 0, 14, dt);
            boolean isSelected = i == selected;
            if (isSelected) {
                RoundRect.fillHorizontal(ctx, listX, iy, listW, ITEM_H, 5, Theme.accent(0.20f * o), Theme.accent(0.05f * o));
                RoundRect.fill(ctx, listX, iy + 4, 2, 10, 1, Theme.accent(o));
            } else if (itemHover[i] > 0.01f) {
                RoundRect.fill(ctx, listX, iy, listW, ITEM_H, 5, Anim.argb(0.05f * itemHover[i] * o, 0xFFFFFF));
            }
            float textX = listX + 8;
            // The active crosshair gets a dot, and its name moves 7 units right to make room.
            if (i == module.activeIndex()) {
                RoundRect.fill(ctx, listX + 7, iy + 9 - 2, 4, 4, 2, Theme.accent(o));
                textX = listX + 15;
            }
            // While renaming, the selected row draws the live text box in place of the stored
            // name.
            if (isSelected && focused == nameBox) {
                nameBox.render(ctx, field_22793, textX - 3, iy + 1, listX + listW - 22 - textX, ITEM_H - 2, dt, o);
            } else {
                // The name is trimmed to leave room for the thumbnail drawn at the row's right
                // end.
                String name = field_22793.method_27523(data.name, (int) (listX + listW - 24 - textX));
                int color = isSelected ? Palette.TEXT : Theme.mix(Palette.TEXT_MUTED, Palette.TEXT, itemHover[i]);
                UiText.draw(ctx, field_22793, class_2561.method_43470(name), textX, UiText.yForCenter(UiText.Kind.REGULAR, iy + 9),
                        Anim.argb(o, color), UiText.Kind.REGULAR);
            }
            drawThumbnail(ctx, data, listX + listW - 11, iy + 9, 13, o);
        }
        ctx.method_44380();
        listBar.render(ctx, listX + listW + 2, listY, listH, listScroll, listMaxScroll, listH, mx, my, dt, o);
    }

    private void drawThumbnail(class_332 ctx, CrosshairData data, float cx, float cy, float box, float o) {
        // Fits the whole crosshair into the box. With size 15, pixel 2 and gap 3, arm is 30 + 6 +
        // 2 = 38, so a 13-unit box renders at 13 / 38 ≈ 0.34 scale.
        float arm = data.size() * data.pixel + 2 * data.gap + 2;
        CrosshairRenderer.render(ctx, data, cx, cy, box / arm, o, 0f);
    }

    /** Center column: canvas toolbar, canvas, 1:1 preview and template strip. */
    private void drawCenter(class_332 ctx, int mx, int my, float dt, float o) {
        // The center column is whatever lies between the two fixed side columns; a 1-unit divider
        // is drawn on each side.
        float x = px + LEFT_W;
        float w = pw - LEFT_W - RIGHT_W;
        RoundRect.fill(ctx, x, py + 12, 1, ph - 24, 0, Anim.argb(0.06f * o, 0xFFFFFF));
        RoundRect.fill(ctx, x + w, py + 12, 1, ph - 24, 0, Anim.argb(0.06f * o, 0xFFFFFF));

        CrosshairData data = current();
        float barY = py + PAD;
        // Toolbar buttons are placed right to left, each as wide as its label plus 14 with 4-unit
        // gaps. Preview therefore sits rightmost and Undo leftmost, and the title gets what space
        // is left, but never less than 10 units.
        float cx = x + w - PAD;
        for (Button b : List.of(previewBtn, fitBtn, clearBtn, redoBtn, undoBtn)) {
            float bw = field_22793.method_27525(b.label.get()) + 14;
            cx -= bw;
            b.layout(cx, barY + 1, bw, BTN_H);
            b.render(ctx, mx, my, dt, o);
            cx -= 4;
        }
        String name = field_22793.method_27523(data.name, (int) Math.max(10, cx - x - PAD - 4));
        UiText.draw(ctx, field_22793, UiText.literal(name, UiText.Kind.BOLD), x + PAD, UiText.yForCenter(UiText.Kind.BOLD, barY + 9),
                Anim.argb(o, Palette.TEXT), UiText.Kind.BOLD);

        // The canvas fills the column between the toolbar and the template strip. Its bounds are
        // kept for cellAt, the click handlers and onScroll.
        canvasX = x + PAD;
        canvasY = py + BAR_H + PAD;
        canvasW = w - PAD * 2;
        canvasH = ph - BAR_H - STRIP_H - 24;
        RoundRect.fill(ctx, canvasX, canvasY, canvasW, canvasH, 8, Anim.argb(0.95f * o, 0x0C0C0F));
        RoundRect.outline(ctx, canvasX, canvasY, canvasW, canvasH, 8, 1, Anim.argb(0.06f * o, 0xFFFFFF));
        drawCanvas(ctx, data, mx, my, o);

        // the pixel-exact 1:1 preview; clicking it cycles the background
        previewBoxX = canvasX + canvasW - PREVIEW_BOX - 6;
        previewBoxY = canvasY + canvasH - PREVIEW_BOX - 6;
        RoundRect.shadow(ctx, previewBoxX, previewBoxY, PREVIEW_BOX, PREVIEW_BOX, 6, 6, Anim.argb(0.5f * o, 0));
        RoundRect.fill(ctx, previewBoxX, previewBoxY, PREVIEW_BOX, PREVIEW_BOX, 6, Anim.argb(o, PREVIEW_BACKGROUNDS[previewBackground]));
        RoundRect.outline(ctx, previewBoxX, previewBoxY, PREVIEW_BOX, PREVIEW_BOX, 6, 1, Anim.argb(0.15f * o, 0xFFFFFF));
        // Renders at 1 / scale, using the value from method_4495, or 2.0 when field_22787 is null.
        // A value of 3 gives a render scale of 1/3.
        double scale = field_22787 != null ? field_22787.method_22683().method_4495() : 2.0;
        ctx.method_44379((int) previewBoxX, (int) previewBoxY, (int) (previewBoxX + PREVIEW_BOX), (int) (previewBoxY + PREVIEW_BOX));
        CrosshairRenderer.render(ctx, data, previewBoxX + PREVIEW_BOX / 2, previewBoxY + PREVIEW_BOX / 2,
                (float) (1.0 / scale), o, 0f);
        ctx.method_44380();
        UiText.draw(ctx, field_22793, class_2561.method_43470("1:1"), previewBoxX + 4, previewBoxY + 3,
                Anim.argb(0.6f * o, 0xFFFFFF), UiText.Kind.REGULAR);

        drawStrip(ctx, x, w, mx, my, dt, o);
    }

    private float previewBoxX, previewBoxY;
    private float canvasX, canvasY, canvasW, canvasH;
    private int gridX, gridY, cellSize;
    private float stripX, stripY, stripW;
    private float stripScroll, stripScrollTarget, stripMaxScroll;

    private void drawCanvas(class_332 ctx, CrosshairData data, int mx, int my, float o) {
        int size = data.size();
        // Fit cell size is 86% of the canvas's shorter side divided by the grid size, floored, and
        // never below 3. A 216-unit side with size 15 gives floor(185.76 / 15) = 12.
        int fit = Math.max(3, (int) Math.floor(Math.min(canvasW, canvasH) * 0.86f / size));
        cellSize = zoom > 0 ? zoom : fit;
        // Centers the grid in the canvas and adds the pan offset. Rounding keeps cell edges on
        // whole units.
        gridX = Math.round(canvasX + canvasW / 2f - size * cellSize / 2f + panX);
        gridY = Math.round(canvasY + canvasH / 2f - size * cellSize / 2f + panY);
        int total = size * cellSize;
        ctx.method_44379((int) canvasX + 1, (int) canvasY + 1, (int) (canvasX + canvasW) - 1, (int) (canvasY + canvasH) - 1);

        int checkA = Anim.argb(o, 0x101013);
        int checkB = Anim.argb(o, 0x16161A);
        // A checkerboard underlay chosen by cell parity, so empty cells stay visible.
        for (int cy = 0; cy < size; cy++) {
            for (int cx = 0; cx < size; cx++) {
                ctx.method_25294(gridX + cx * cellSize, gridY + cy * cellSize, gridX + (cx + 1) * cellSize,
                        gridY + (cy + 1) * cellSize, (cx + cy) % 2 == 0 ? checkA : checkB);
            }
        }
        for (int cy = 0; cy < size; cy++) {
            for (int cx = 0; cx < size; cx++) {
                int argb = data.get(cx, cy);
                // A value of 0 means an empty cell. Filled cells are drawn faded by the panel
                // opacity times the crosshair's own opacity.
                if (argb != 0) {
                    ctx.method_25294(gridX + cx * cellSize, gridY + cy * cellSize, gridX + (cx + 1) * cellSize,
                            gridY + (cy + 1) * cellSize, Anim.fade(argb, o * data.opacity));
                }
            }
        }
        // Grid lines are drawn only when cells are at least 5 units, since smaller cells would be
        // covered by the lines. Each axis gets size + 1 lines.
        if (cellSize >= 5) {
            int line = Anim.argb(0.07f * o, 0xFFFFFF);
            for (int i = 0; i <= size; i++) {
                ctx.method_25294(gridX + i * cellSize, gridY, gridX + i * cellSize + 1, gridY + total, line);
                ctx.method_25294(gridX, gridY + i * cellSize, gridX + total, gridY + i * cellSize + 1, line);
            }
        }
        // center guides
        int c = data.center();
        int guide = Theme.accent(0.45f * o);
        int gcx = c * cellSize + cellSize / 2;
        ctx.method_25294(gridX + gcx, gridY - 6, gridX + gcx + 1, gridY + total + 6, guide);
        ctx.method_25294(gridX - 6, gridY + gcx, gridX + total + 6, gridY + gcx + 1, guide);

        // Hover shows the full brush footprint, mirrors included. A brush rgb of 0 is previewed
        // with 0xFFFFFF.
        int[] cell = cellAt(mx, my);
        if (cell != null && !Controls.inside(mx, my, previewBoxX, previewBoxY, PREVIEW_BOX, PREVIEW_BOX)) {
            int hover = Anim.argb(0.28f * o, brush.rgb() == 0 ? 0xFFFFFF : brush.rgb());
            int t = thicknessValue();
            // The (t - 1) / 2 offset centers odd stamps. t = 3 starts one cell up and left; t = 2
            // and t = 4 start 0 and 1 back, so even stamps extend right and down.
            for (int[] p : mirrored(cell[0] - (t - 1) / 2, cell[1] - (t - 1) / 2, t)) {
                if (data.inside(p[0], p[1])) {
                    ctx.method_25294(gridX + p[0] * cellSize, gridY + p[1] * cellSize,
                            gridX + (p[0] + 1) * cellSize, gridY + (p[1] + 1) * cellSize, hover);
                }
            }
        }
        ctx.method_51452();
        ctx.method_44380();

        // Zoom is shown relative to the fit size: cellSize 18 with fit 12 reads 150%.
        class_2561 info = class_2561.method_43470(size + "\u00d7" + size + "  \u00b7  " + (cellSize * 100 / Math.max(1, fit)) + "%");
        UiText.draw(ctx, field_22793, info, canvasX + 6, canvasY + 5, Anim.argb(0.55f * o, Palette.TEXT_MUTED),
                UiText.Kind.REGULAR);
    }

    /** Built-in and user library entries plus the save tile, horizontally scrollable. */
    private void drawStrip(class_332 ctx, float x, float w, int mx, int my, float dt, float o) {
        stripX = x + PAD;
        stripY = py + ph - STRIP_H - PAD + 4;
        stripW = w - PAD * 2;
        List<CrosshairData> user = module.userTemplates();
        // One more tile than templates: the last tile saves the current crosshair as a template.
        int entries = builtinTemplates.size() + user.size() + 1;
        if (templateHover.length != entries) {
            templateHover = new float[entries];
        }
        // Tiles are 36 units with a 40-unit stride. The maximum scroll leaves out the trailing
        // gap: entries × 40 - 4 - stripW.
        float tile = STRIP_H - 14;
        float stride = tile + 4;
        stripMaxScroll = Math.max(0, entries * stride - 4 - stripW);
        stripScrollTarget = Anim.clamp(stripScrollTarget, 0, stripMaxScroll);
        stripScroll = Anim.approach(stripScroll, stripScrollTarget, 18, dt);
        // The clip starts 2 units above the tiles so the tile outlines aren't cut.
        ctx.method_44379((int) stripX, (int) stripY - 2, (int) Math.ceil(stripX + stripW), (int) (stripY + STRIP_H));
        for (int i = 0; i < entries; i++) {
            float tx = stripX + i * stride - stripScroll;
            // Tiles wholly outside the strip are skipped, hover update included.
            if (tx + tile < stripX || tx > stripX + stripW) {
                continue;
            }
            boolean over = Controls.inside(mx, my, tx, stripY, tile, tile)
                    && Controls.inside(mx, my, stripX, stripY, stripW, tile);
            templateHover[i] = Anim.approach(templateHover[i], over ? 1 : 0, 14, dt);
            RoundRect.fill(ctx, tx, stripY, tile, tile, 6, Anim.argb((0.6f + 0.2f * templateHover[i]) * o, 0x18181C));
            RoundRect.outline(ctx, tx, stripY, tile, tile, 6, 1, Anim.fade(
                    Anim.lerpColor(0x14FFFFFF, Theme.accent(0.7f), templateHover[i]), o));
            class_2561 label;
            if (i < builtinTemplates.size()) {
                CrosshairData data = builtinTemplates.get(i);
                drawThumbnail(ctx, data, tx + tile / 2, stripY + tile / 2, tile - 10, o);
                label = class_2561.method_43471("crosshair.briratec.template." + CrosshairTemplates.IDS[i]);
            } else if (i - builtinTemplates.size() < user.size()) {
                CrosshairData data = user.get(i - builtinTemplates.size());
                drawThumbnail(ctx, data, tx + tile / 2, stripY + tile / 2, tile - 10, o);
                label = class_2561.method_43470(data.name);
            } else {
                int color = Anim.argb(o, Theme.mix(Palette.TEXT_MUTED, Theme.accentLight(), templateHover[i]));
                class_2561 plus = class_2561.method_43470("+");
                ctx.method_51439(field_22793, plus, (int) (tx + tile / 2 - field_22793.method_27525(plus) / 2f),
                        (int) (stripY + tile / 2 - 4), color, false);
                label = class_2561.method_43471("crosshair.briratec.save_template");
            }
            // The label is clipped to tile + 2 at full size, then drawn at 0.75 scale through the
            // method_51448() calls. lw is the scaled width, used to center it under the tile.
            String clipped = field_22793.method_27523(label.getString(), (int) (tile + 2));
            float lw = field_22793.method_1727(clipped) * 0.75f;
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(tx + tile / 2 - lw / 2, stripY + tile + 3, 0);
            ctx.method_51448().method_22905(0.75f, 0.75f, 1);
            ctx.method_51433(field_22793, clipped, 0, 0, Anim.argb(o, Theme.mix(Palette.TEXT_FAINT, Palette.TEXT, templateHover[i])), false);
            ctx.method_51448().method_22909();
        }
        ctx.method_44380();
    }

    /** Right column: close button, palette and tool settings. */
    private void drawRight(class_332 ctx, int mx, int my, float dt, float o) {
        // Right column content is a fixed 140 units wide, starting PAD inside the column.
        float x = px + pw - RIGHT_W + PAD;
        float w = 140;
        // The close button sits 18 × 18 in the top-right corner. Its hover value also tints the
        // icon drawn over it.
        closeBtn.layout(px + pw - PAD - 18, py + 8 - 1, 18, 18);
        closeBtn.render(ctx, mx, my, dt, o);
        Sprites.ICONS.draw(ctx, Icon.CLOSE.ordinal(), closeBtn.x + 4.5f, closeBtn.y + 4.5f, 9,
                Anim.argb(o, Theme.mix(Palette.TEXT_MUTED, Theme.accentLight(), closeBtn.hover)));

        UiText.draw(ctx, field_22793, UiText.translatable("crosshair.briratec.tools", UiText.Kind.BOLD),
                x, UiText.yForCenter(UiText.Kind.BOLD, py + 17), Anim.argb(o, Palette.TEXT), UiText.Kind.BOLD);

        // Five columns share the width with 4-unit gaps: sw = (140 - 16) / 5 = 24.8. Swatches are
        // capped at 16, which leaves a (24.8 - 16) / 2 = 4.4 inset inside each column. handleClick
        // repeats this geometry for hit-testing.
        float sw = (w - 16) / 5;
        float swatch = Math.min(16, sw);
        float paletteY = py + 32;
        for (int i = 0; i < PALETTE.length; i++) {
            float sx = x + (i % 5) * (sw + 4) + (sw - swatch) / 2;
            float sy = paletteY + (i / 5) * (swatch + 4);
            // Compares exact rgb values, so a brush color set through the color widget that isn't
            // a preset rings no swatch.
            boolean chosen = PALETTE[i] == brush.rgb();
            RoundRect.fill(ctx, sx, sy, swatch, swatch, 4, Anim.argb(o, PALETTE[i]));
            RoundRect.outline(ctx, sx, sy, swatch, swatch, 4, 1, Anim.argb(0.18f * o, 0xFFFFFF));
            if (chosen) {
                RoundRect.outline(ctx, sx - 2, sy - 2, swatch + 4, swatch + 4, 5, 1.2f, Theme.accent(o));
            }
        }

        toolsX = x;
        // The tools area starts below the two swatch rows: paletteY + 2 × (16 + 4) + 4.
        toolsY = paletteY + 2 * (swatch + 4) + 4;
        toolsW = w;
        toolsH = py + ph - PAD - toolsY;
        // The scroll eases before layout, and the target is clamped after the loop measures
        // contentH, so clamping always uses this frame's content height.
        toolsScroll = Anim.approach(toolsScroll, toolsScrollTarget, 18, dt);
        ctx.method_44379((int) toolsX - 4, (int) toolsY, (int) Math.ceil(toolsX + toolsW + 4), (int) Math.ceil(toolsY + toolsH));
        float localY = toolsY + 2 - toolsScroll;
        float contentH = 2;
        // The real mouse position reaches widgets only inside the tools view, so a widget scrolled
        // under the clip can't show hover.
        boolean inView = Controls.inside(mx, my, toolsX - 4, toolsY, toolsW + 8, toolsH);
        for (Object entry : toolEntries) {
            // Each header takes 20 units: 4 above, then 16 for the text and its trailing rule.
            if (entry instanceof class_2561 header) {
                localY += 4;
                UiText.draw(ctx, field_22793, header, toolsX, localY + 2, Theme.accent(0.85f * o), UiText.Kind.REGULAR);
                RoundRect.fill(ctx, toolsX + field_22793.method_27525(header) + 6, localY + 6,
                        Math.max(0, toolsW - field_22793.method_27525(header) - 6), 1, 0, Anim.argb(0.07f * o, 0xFFFFFF));
                localY += 16;
                contentH += 20;
                continue;
            }
            // Hidden widgets take no space. Each visible one takes its height plus 4, which also
            // feeds toolsMaxScroll.
            if (entry instanceof SettingWidget<?> widget && widget.isVisible()) {
                widget.render(ctx, field_22793, toolsX, localY, toolsW, inView ? mx : -1000, inView ? my : -1000, dt, o);
                float h = widget.height() + 4;
                localY += h;
                contentH += h;
            }
        }
        ctx.method_44380();
        toolsMaxScroll = Math.max(0, contentH - toolsH);
        toolsScrollTarget = Anim.clamp(toolsScrollTarget, 0, toolsMaxScroll);
        toolsBar.render(ctx, px + pw - 7, toolsY, toolsH, toolsScroll, toolsMaxScroll, toolsH, mx, my, dt, o);
    }

    // ---- canvas interaction ---------------------------------------------------------

    private int thicknessValue() {
        // Rounds the thickness setting to a whole brush width.
        return (int) Math.round(thickness.get());
    }

    /** The cell under a screen position, or null when the cursor is off the grid. */
    private int[] cellAt(double mx, double my) {
        // Returns null outside the canvas, before the first layout (cellSize 0) and off the grid.
        // Math.floor keeps -0.5 at -1; truncation would give 0.
        if (!Controls.inside(mx, my, canvasX, canvasY, canvasW, canvasH) || cellSize <= 0) {
            return null;
        }
        int cx = (int) Math.floor((mx - gridX) / cellSize);
        int cy = (int) Math.floor((my - gridY) / cellSize);
        return current().inside(cx, cy) ? new int[]{cx, cy} : null;
    }

    /** Cells a brush stamp at (x, y) covers once mirror toggles are applied. */
    private List<int[]> mirrored(int x, int y, int t) {
        List<int[]> result = new ArrayList<>();
        // c2 is twice the center index, so c2 - x reflects across the center cell. With center 7,
        // column 3 maps to 11.
        int c2 = current().center() * 2;
        // Mirror index 0 adds nothing, 1 reflects x, 2 reflects y and 3 adds both reflections plus
        // the diagonal one, up to 4 cells per stamp cell. Cells on an axis can repeat; paintAt
        // skips a repeat because the value already matches.
        int mode = mirror.index();
        for (int dy = 0; dy < t; dy++) {
            for (int dx = 0; dx < t; dx++) {
                int cx = x + dx, cy = y + dy;
                result.add(new int[]{cx, cy});
                if (mode == 1 || mode == 3) {
                    result.add(new int[]{c2 - cx, cy});
                }
                if (mode == 2 || mode == 3) {
                    result.add(new int[]{cx, c2 - cy});
                }
                if (mode == 3) {
                    result.add(new int[]{c2 - cx, c2 - cy});
                }
            }
        }
        return result;
    }

    private void paintAt(int x, int y, boolean erase) {
        CrosshairData data = current();
        // Erasing writes 0. Painting writes the brush rgb with alpha forced to 0xFF, so painted
        // cells never equal the empty value.
        int color = erase ? 0 : 0xFF000000 | brush.rgb();
        int t = thicknessValue();
        for (int[] p : mirrored(x - (t - 1) / 2, y - (t - 1) / 2, t)) {
            // Out-of-grid points from clamped drags or reflections are dropped. Setting a cell to
            // the value it already has doesn't count as a change.
            if (data.inside(p[0], p[1]) && data.get(p[0], p[1]) != color) {
                data.set(p[0], p[1], color);
                strokeChanged = true;
            }
        }
    }

    /** Bresenham line between two cells so fast drags leave no gaps. */
    private void paintLine(int x0, int y0, int x1, int y1, boolean erase) {
        // Integer Bresenham over both octant directions, painting both endpoints. From (0,0) to
        // (3,1) it paints (0,0), (1,0), (2,1), (3,1).
        int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1, err = dx + dy;
        while (true) {
            paintAt(x0, y0, erase);
            if (x0 == x1 && y0 == y1) {
                break;
            }
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    /** Cell coordinate along one axis, not clamped to the grid. */
    private int cellCoord(double mouse, int origin) {
        // Same math as cellAt, but unclamped and with no grid check; method_25403 clamps the
        // result itself.
        return (int) Math.floor((mouse - origin) / cellSize);
    }

    // ---- input ----------------------------------------------------------------------

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Clicks during the fade are consumed and ignored, matching the interactive threshold in
        // method_25394.
        if (closing || open < 0.6f) {
            return true;
        }
        // Any click during preview only ends the preview.
        if (previewMode) {
            endPreview();
            return true;
        }
        // Clicking anything that doesn't call focus, empty panel space included, drops the text
        // box's focus.
        focusTouched = false;
        boolean handled = handleClick(mx, my, button);
        if (!focusTouched && focused != null) {
            focus(null);
        }
        return handled || super.method_25402(mx, my, button);
    }

    private boolean handleClick(double mx, double my, int button) {
        // Checks go in priority order: scroll bars, buttons, list, preview box, canvas, strip,
        // tools, palette, panel. An earlier region wins where regions overlap, such as the preview
        // box over the canvas.
        if (button == 0 && listBar.mouseClicked(mx, my)) {
            // Scroll and target are set together while dragging, so the thumb follows the pointer
            // without easing lag.
            listScroll = listScrollTarget = listBar.drag(my);
            startDrag(new GuiContext.DragTarget() {
                @Override
                public void mouseDragged(double x, double y) {
                    listScroll = listScrollTarget = listBar.drag(y);
                }

                @Override
                public void mouseReleased() {
                    listBar.release();
                }
            });
            return true;
        }
        if (button == 0 && toolsBar.mouseClicked(mx, my)) {
            toolsScroll = toolsScrollTarget = toolsBar.drag(my);
            startDrag(new GuiContext.DragTarget() {
                @Override
                public void mouseDragged(double x, double y) {
                    toolsScroll = toolsScrollTarget = toolsBar.drag(y);
                }

                @Override
                public void mouseReleased() {
                    toolsBar.release();
                }
            });
            return true;
        }
        // buttons
        if (button == 0) {
            for (Button b : buttons) {
                if (b.click(mx, my)) {
                    return true;
                }
            }
            // A left click that hits no button disarms delete; a click on Delete itself already
            // returned above.
            if (deleteArmed > 0) {
                deleteArmed = 0; // clicking elsewhere disarms instead of deleting
            }
        }
        // list selection; a double-click makes the crosshair active
        if (Controls.inside(mx, my, listX, listY, listW, listH)) {
            // Row index from the scrolled y. The second test rejects the 2-unit gap: a 39-unit
            // offset gives index 1, and 39 - 20 = 19 > 18 is rejected.
            int index = (int) Math.floor((my - listY + listScroll) / (ITEM_H + 2));
            if (index >= 0 && index < module.crosshairs().size()
                    && my - listY + listScroll - index * (ITEM_H + 2) <= ITEM_H) {
                if (button == 0) {
                    long now = System.currentTimeMillis();
                    // A second left click on the same row within 350 ms makes that crosshair
                    // active, then falls through to the normal selection.
                    if (index == lastItemClicked && now - lastItemClick < 350) {
                        module.setActive(index);
                        setStatus(class_2561.method_43469("crosshair.briratec.status.active",
                                module.crosshairs().get(index).name), false);
                    }
                    lastItemClick = now;
                    lastItemClicked = index;
                    // Clicking the row being renamed goes to nameBox and returns before select, so
                    // the text box keeps focus.
                    if (index == selected && focused == nameBox) {
                        nameBox.click();
                        return true;
                    }
                }
                // Right and middle clicks on a row also select it.
                select(index);
                playClick();
            }
            // Clicks anywhere in the list area are consumed, gaps and empty space included.
            return true;
        }
        // clicking the 1:1 preview box cycles its background
        if (button == 0 && Controls.inside(mx, my, previewBoxX, previewBoxY, PREVIEW_BOX, PREVIEW_BOX)) {
            previewBackground = (previewBackground + 1) % PREVIEW_BACKGROUNDS.length;
            playClick();
            return true;
        }
        // canvas drawing and panning
        if (Controls.inside(mx, my, canvasX, canvasY, canvasW, canvasH)) {
            // Middle button pans. The press position and pan are recorded so dragging sets an
            // offset from them, not a sum of deltas.
            if (button == 2) {
                panning = true;
                panMouseX = mx;
                panMouseY = my;
                panStartX = panX;
                panStartY = panY;
                return true;
            }
            int[] cell = cellAt(mx, my);
            // Left paints and right erases. pushUndo clears redo, so a copy is saved in strokeRedo
            // first; method_25406 needs it to give the history back if the stroke changed nothing.
            if ((button == 0 || button == 1) && cell != null) {
                strokeRedo = new ArrayDeque<>(redo);
                pushUndo();
                strokeButton = button;
                strokeChanged = false;
                lastCellX = cell[0];
                lastCellY = cell[1];
                paintAt(cell[0], cell[1], button == 1);
            }
            // Canvas clicks that miss the grid are still consumed.
            return true;
        }
        // template strip: right-click deletes user templates
        float tile = STRIP_H - 14;
        if (Controls.inside(mx, my, stripX, stripY, stripW, tile)) {
            // Same tile math as drawStrip, with the gap test rejecting the 4-unit space between
            // tiles.
            int index = (int) Math.floor((mx - stripX + stripScroll) / (tile + 4));
            int builtins = builtinTemplates.size();
            int users = module.userTemplates().size();
            if (index >= 0 && mx - stripX + stripScroll - index * (tile + 4) <= tile) {
                // Left-clicking a built-in or user tile applies it, right-clicking a user tile
                // removes it, and left-clicking the last tile saves. Any other button and tile
                // pairing does nothing.
                if (index < builtins + users && button == 0) {
                    applyTemplate(index);
                    playClick();
                } else if (index >= builtins && index < builtins + users && button == 1) {
                    module.removeTemplate(index - builtins);
                    setStatus(class_2561.method_43471("crosshair.briratec.status.template_removed"), false);
                    playClick();
                } else if (index == builtins + users && button == 0) {
                    saveTemplate();
                    playClick();
                }
            }
            return true;
        }
        // tool settings
        if (Controls.inside(mx, my, toolsX - 4, toolsY, toolsW + 8, toolsH)) {
            // The first visible widget that accepts the click consumes it; the tools area consumes
            // clicks even when none does.
            for (Object entry : toolEntries) {
                if (entry instanceof SettingWidget<?> widget && widget.isVisible() && widget.mouseClicked(mx, my, button)) {
                    return true;
                }
            }
            return true;
        }
        // palette
        if (button == 0) {
            // Repeats drawRight's swatch geometry, with a 1-unit margin around each swatch for
            // easier hits.
            float x = px + pw - RIGHT_W + PAD;
            float w = 140;
            float sw = (w - 16) / 5;
            float swatch = Math.min(16, sw);
            float paletteY = py + 32;
            for (int i = 0; i < PALETTE.length; i++) {
                float sx = x + (i % 5) * (sw + 4) + (sw - swatch) / 2;
                float sy = paletteY + (i / 5) * (swatch + 4);
                if (Controls.inside(mx, my, sx - 1, sy - 1, swatch + 2, swatch + 2)) {
                    brush.set(PALETTE[i]);
                    playClick();
                    return true;
                }
            }
        }
        // Unhandled clicks inside the panel are consumed; those outside go on to the superclass.
        return Controls.inside(mx, my, px, py, pw, ph);
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        // Priority order: widget or scroll-bar drag first, then panning, then painting.
        if (dragging != null) {
            dragging.mouseDragged(mx, my);
            return true;
        }
        if (panning) {
            // Pan is the start value plus the total pointer movement since the press.
            panX = panStartX + (float) (mx - panMouseX);
            panY = panStartY + (float) (my - panMouseY);
            return true;
        }
        // Requires cellSize > 0, so a stroke can't divide by zero before any layout.
        if (strokeButton >= 0 && cellSize > 0) {
            int cx = cellCoord(mx, gridX), cy = cellCoord(my, gridY);
            int size = current().size();
            // Clamped to one cell outside the grid, so a fast drag off the edge still draws toward
            // the border; paintAt discards the outside cells. With size 15, a pointer far to the
            // right gives 15.
            cx = Math.max(-1, Math.min(size, cx));
            cy = Math.max(-1, Math.min(size, cy));
            // A line is drawn only when the pointer reaches a new cell, starting from the last one
            // so no cells are skipped.
            if (cx != lastCellX || cy != lastCellY) {
                paintLine(lastCellX, lastCellY, cx, cy, strokeButton == 1);
                lastCellX = cx;
                lastCellY = cy;
            }
            return true;
        }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        if (dragging != null) {
            dragging.mouseReleased();
            dragging = null;
            return true;
        }
        // Only the middle button ends a pan.
        if (panning && button == 2) {
            panning = false;
            return true;
        }
        if (strokeButton >= 0 && button == strokeButton) {
            strokeButton = -1;
            // The undo snapshot was pushed when the stroke began. It is kept only if some cell
            // actually changed; otherwise it is popped and the redo history comes back. Only the
            // button that started the stroke ends it.
            if (strokeChanged) {
                ConfigManager.markDirty();
            } else if (!undo.isEmpty()) {
                undo.pop(); // a click without movement must not pollute history
                // redo is empty here after pushUndo cleared it, and appending the copy in order
                // restores the earlier redo stack exactly.
                redo.addAll(strokeRedo);
            }
            return true;
        }
        return super.method_25406(mx, my, button);
    }

    @Override
    protected boolean onScroll(double mx, double my, double amount) {
        // Scrolling does nothing during preview but is still consumed.
        if (previewMode) {
            return true;
        }
        if (Controls.inside(mx, my, canvasX, canvasY, canvasW, canvasH)) {
            int size = current().size();
            int current = cellSize;
            // Each step is about a sixth of the current cell size, at least 1, and the result
            // stays within 3..48. From 12 the next zoom-in step is 14.
            int step = Math.max(1, current / 6);
            int next = Math.max(3, Math.min(48, current + (amount > 0 ? step : -step)));
            if (next != current) {
                // keep the cell under the cursor fixed while zooming
                double gx = (mx - gridX) / current;
                double gy = (my - gridY) / current;
                zoom = next;
                float baseX = canvasX + canvasW / 2f - size * next / 2f;
                float baseY = canvasY + canvasH / 2f - size * next / 2f;
                panX = (float) (mx - gx * next - baseX);
                panY = (float) (my - gy * next - baseY);
            }
            return true;
        }
        if (Controls.inside(mx, my, listX, listY, listW, listH)) {
            // A positive amount scrolls toward the start. Speeds are 24 per unit for the list, 26
            // for tools and 30 for the strip.
            listScrollTarget = Anim.clamp(listScrollTarget - (float) amount * 24, 0, listMaxScroll);
            return true;
        }
        if (Controls.inside(mx, my, toolsX - 4, toolsY, toolsW + 8, toolsH)) {
            toolsScrollTarget = Anim.clamp(toolsScrollTarget - (float) amount * 26, 0, toolsMaxScroll);
            return true;
        }
        // Scrolling covers the full strip height, labels included, while clicks hit only the tile
        // squares.
        if (Controls.inside(mx, my, stripX, stripY, stripW, STRIP_H)) {
            stripScrollTarget = Anim.clamp(stripScrollTarget - (float) amount * 30, 0, stripMaxScroll);
            return true;
        }
        return superScroll(mx, my, amount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys are swallowed during the close fade.
        if (closing) {
            return true;
        }
        if (previewMode) {
            endPreview();
            return true;
        }
        // The focused capture sees keys before Escape and the undo shortcuts, so it can consume
        // them first.
        if (focused != null && focused.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            startClose();
            return true;
        }
        if (class_437.method_25441()) {
            if (keyCode == GLFW.GLFW_KEY_Z) { // ctrl+z / ctrl+shift+z
                if (class_437.method_25442()) {
                    redo();
                } else {
                    undo();
                }
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_Y) { // ctrl+y
                redo();
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (closing || previewMode) {
            return true;
        }
        // Typed characters go only to the focused capture; with nothing focused they are not
        // handled.
        if (focused != null) {
            return focused.charTyped(chr, modifiers);
        }
        return false;
    }

    /** Style edit applied to whichever crosshair is currently selected. */
    private interface StyleEdit {
        void apply(CrosshairData crosshair);
    }

    /**
     * Layout rectangles are written during drawing and read by click, so hit-tests use the
     * previous frame's positions. A button that was never laid out ignores clicks, and a disabled
     * button gets neither hover nor clicks.
     */
    private final class Button {
        private final Supplier<class_2561> label;
        private final Runnable action;
        private final BooleanSupplier enabled;
        private final boolean accent;
        private float x, y, w, h, hover;
        private boolean laidOut;

        private Button(Supplier<class_2561> label, Runnable action, BooleanSupplier enabled, boolean accent) {
            this.label = label;
            this.action = action;
            this.enabled = enabled;
            this.accent = accent;
        }

        void layout(float bx, float by, float bw, float bh) {
            x = bx;
            y = by;
            w = bw;
            h = bh;
            laidOut = true;
        }

        void render(class_332 ctx, int mx, int my, float dt, float o) {
            boolean on = enabled.getAsBoolean();
            boolean over = on && Controls.inside(mx, my, x, y, w, h);
            hover = Anim.approach(hover, over ? 1 : 0, 14, dt);
            // The close button draws only its background; drawRight draws the icon on top.
            if (this == closeBtn) {
                RoundRect.fill(ctx, x, y, w, h, 5, Anim.argb((0.04f + 0.08f * hover) * o, 0xFFFFFF));
                return;
            }
            // Disabled buttons are drawn at 45% alpha.
            float a = o * (on ? 1 : 0.45f);
            // Delete takes the danger color while it is armed for confirmation.
            boolean danger = this == deleteBtn && deleteArmed > 0;
            if (accent || danger) {
                int base = danger ? Palette.DANGER : Theme.accent();
                RoundRect.fill(ctx, x, y, w, h, 5, Anim.argb((0.14f + 0.12f * hover) * a, base));
                RoundRect.outline(ctx, x, y, w, h, 5, 1, Anim.argb((0.45f + 0.4f * hover) * a, base));
            } else {
                RoundRect.fill(ctx, x, y, w, h, 5, Anim.argb((0.05f + 0.07f * hover) * a, 0xFFFFFF));
                RoundRect.outline(ctx, x, y, w, h, 5, 1, Anim.argb((0.08f + 0.2f * hover) * a, 0xFFFFFF));
            }
            class_2561 text = label.get();
            // The label is clipped to the button width minus 6 and centered horizontally.
            String clipped = field_22793.method_27523(text.getString(), (int) (w - 6));
            float tw = field_22793.method_1727(clipped);
            int color = danger ? Palette.DANGER : (accent ? Theme.accentLight() : Theme.mix(Palette.TEXT_MUTED, Palette.TEXT, hover));
            UiText.draw(ctx, field_22793, class_2561.method_43470(clipped), x + (w - tw) / 2, UiText.yForCenter(UiText.Kind.REGULAR, y + h / 2),
                    Anim.argb(a, color), UiText.Kind.REGULAR);
        }

        boolean click(double mx, double my) {
            if (!laidOut || !enabled.getAsBoolean() || !Controls.inside(mx, my, x, y, w, h)) {
                return false;
            }
            // The sound plays before the action, so it still plays if the action replaces the
            // screen state.
            playClick();
            action.run();
            return true;
        }
    }
}
