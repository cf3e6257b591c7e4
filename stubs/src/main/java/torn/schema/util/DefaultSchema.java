// Stand-in for the torn framework: a schema as a plain component. Each element is a box with its name
// and its properties ("name: value"); an element with the properties "from" and "to" is a line between the
// boxes of those names instead. Boxes stand at their "x" and "y" properties, or in rows when they have
// none. A click picks an element (through the project); in EDIT mode a drag moves it, which sets its
// "x" and "y" and fires the component's property change "modified". The implementation properties read
// are "antialiasing" and "template" (the properties a box shows; all but x and y without a template).
package torn.schema.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import torn.schema.Element;
import torn.schema.Properties;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SchemaProject;
import torn.schema.SymbolLibrary;
import torn.schema.Template;
import torn.schema.event.PropertiesEvent;
import torn.schema.event.PropertiesListener;
import torn.schema.event.SchemaListener;

public class DefaultSchema extends JComponent implements Schema {

	public interface ErrorHandler {
		void handleError(Schema schema, SchemaException error);
	}

	private static final List<String> HIDDEN = Arrays.asList("name", "x", "y", "from", "to");

	private final SchemaProject project;
	private final Properties implementation;
	private final List<Element> elements = new CopyOnWriteArrayList<Element>();
	private final List<SchemaListener> listeners = new CopyOnWriteArrayList<SchemaListener>();
	private ErrorHandler errorHandler;
	private Element active;
	private InteractionMode mode = InteractionMode.EDIT;
	private Point grip;

	private final PropertiesListener repainter = new PropertiesListener() {
		public void propertyChanged(PropertiesEvent e) {
			changed();
		}
		public void propertyAdded(PropertiesEvent e) {
			changed();
		}
		public void propertyRemoved(PropertiesEvent e) {
			changed();
		}
		public void propertiesChanged(PropertiesEvent e) {
			changed();
		}
	};

	public DefaultSchema(SchemaProject project, Properties implementationProperties) {
		this.project = project;
		this.implementation = implementationProperties;
		implementation.addPropertiesListener(repainter);
		setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		setOpaque(true);
		setBackground(Color.WHITE);
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Element element = elementAt(e.getPoint());
				if (element != null) {
					project.selectElement(element);
					Rectangle box = boxes().get(element);
					grip = new Point(e.getX() - box.x, e.getY() - box.y);
				}
			}
			public void mouseDragged(MouseEvent e) {
				if (grip != null && active != null && mode == InteractionMode.EDIT)
					move(active, Math.max(0, e.getX() - grip.x), Math.max(0, e.getY() - grip.y));
			}
			public void mouseReleased(MouseEvent e) {
				grip = null;
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		changed();
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/** Adds an element of a symbol of the project's libraries (any symbol while none is open). */
	public DefaultElement addElement(String symbol) throws SchemaException {
		Collection<SymbolLibrary> libraries = project.getLibraries();
		if (!libraries.isEmpty() && libraries.stream().noneMatch(library -> library.contains(symbol)))
			throw new SchemaException("No open symbol library has the symbol " + symbol);
		DefaultElement element = new DefaultElement(this, symbol);
		element.getProperties().addPropertiesListener(repainter);
		elements.add(element);
		for (SchemaListener listener : listeners)
			listener.elementAdded(this, element);
		changed();
		return element;
	}

	public Collection<Element> getElements() {
		return new ArrayList<Element>(elements);
	}

	public Element getActiveElement() {
		return active;
	}

	public void setActiveElement(Element element) {
		if (element == active)
			return;
		active = element;
		repaint();
		if (element != null && boxes().containsKey(element))
			scrollRectToVisible(boxes().get(element));
		for (SchemaListener listener : listeners) {
			listener.focusChanged(this);
			listener.selectionChanged(this, element);
		}
	}

	public InteractionMode getInteractionMode() {
		return mode;
	}

	public void setInteractionMode(InteractionMode now) {
		InteractionMode before = mode;
		mode = now;
		if (before != now)
			for (SchemaListener listener : listeners)
				listener.interactionModeChanged(this, before, now);
	}

	public void addSchemaListener(SchemaListener listener) {
		listeners.add(listener);
	}

	public void removeSchemaListener(SchemaListener listener) {
		listeners.remove(listener);
	}

	public void dispose() {
		implementation.removePropertiesListener(repainter);
		listeners.clear();
	}

	private void move(Element element, int x, int y) {
		DefaultProperties properties = (DefaultProperties) element.getProperties();
		try {
			for (String name : new String[] { "x", "y" }) {
				Integer value = name.equals("x") ? x : y;
				if (properties.containsProperty(name))
					properties.putValue(name, value);
				else
					properties.create(name, value, null);
			}
			firePropertyChange("modified", false, true);
		} catch (SchemaException e) {
			if (errorHandler != null)
				errorHandler.handleError(this, e);
		}
	}

	private void changed() {
		setSize(getPreferredSize());
		revalidate();
		repaint();
	}

	//===== drawing

	private static Object value(Properties properties, String name) {
		try {
			return properties.containsProperty(name) ? properties.getValue(name) : null;
		} catch (SchemaException e) {
			return null;
		}
	}

	private static boolean isLink(Element element) {
		return element.getProperties().containsProperty("from") && element.getProperties().containsProperty("to");
	}

	/** The lines an element shows under its name. */
	private List<String> lines(Element element) {
		Object template = value(implementation, "template");
		List<String> lines = new ArrayList<String>();
		Properties properties = element.getProperties();
		for (String name : properties.getNames())
			if (!HIDDEN.contains(name) && (template == null || ((Template) template).shows(name))) {
				Object value = value(properties, name);
				for (Object each : value instanceof List ? (List<?>) value : Arrays.asList(value))
					lines.add(name + ": " + each);
			}
		return lines;
	}

	private Map<Element, Rectangle> boxes() {
		FontMetrics metrics = getFontMetrics(getFont());
		Map<Element, Rectangle> boxes = new LinkedHashMap<Element, Rectangle>();
		int placed = 0;
		for (Element element : elements) {
			if (isLink(element))
				continue;
			List<String> lines = lines(element);
			int width = metrics.stringWidth(Objects.toString(value(element.getProperties(), "name"), ""));
			for (String line : lines)
				width = Math.max(width, metrics.stringWidth(line));
			Object x = value(element.getProperties(), "x"), y = value(element.getProperties(), "y");
			boxes.put(element, new Rectangle(number(x, 20 + placed % 4 * 240), number(y, 20 + placed / 4 * 200),
				width + 16, (lines.size() + 1) * metrics.getHeight() + 12));
			placed++;
		}
		return boxes;
	}

	private static int number(Object value, int otherwise) {
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private Element elementAt(Point point) {
		Element found = null;
		for (Map.Entry<Element, Rectangle> box : boxes().entrySet())
			if (box.getValue().contains(point))
				found = box.getKey();
		return found;
	}

	private static Rectangle boxNamed(Map<Element, Rectangle> boxes, Object name) {
		for (Map.Entry<Element, Rectangle> box : boxes.entrySet())
			if (name != null && name.equals(value(box.getKey().getProperties(), "name")))
				return box.getValue();
		return null;
	}

	public Dimension getPreferredSize() {
		Rectangle all = new Rectangle(0, 0, 200, 100);
		for (Rectangle box : boxes().values())
			all.add(new Rectangle(box.x, box.y, box.width + 20, box.height + 20));
		return all.getSize();
	}

	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;
		if (Boolean.TRUE.equals(value(implementation, "antialiasing")))
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		FontMetrics metrics = g.getFontMetrics(getFont());
		Map<Element, Rectangle> boxes = boxes();
		Map<Element, Point> labels = new LinkedHashMap<Element, Point>();
		for (Element element : elements) {
			Rectangle from = isLink(element) ? boxNamed(boxes, value(element.getProperties(), "from")) : null;
			Rectangle to = isLink(element) ? boxNamed(boxes, value(element.getProperties(), "to")) : null;
			if (from == null || to == null)
				continue;
			g.setColor(Color.DARK_GRAY);
			g.drawLine((int) from.getCenterX(), (int) from.getCenterY(), (int) to.getCenterX(), (int) to.getCenterY());
			g.fillOval((int) to.getCenterX() - 4, (int) to.getCenterY() - 4, 8, 8);
			labels.put(element, new Point((int) (from.getCenterX() + to.getCenterX()) / 2 + 4, (int) (from.getCenterY() + to.getCenterY()) / 2));
		}
		for (Map.Entry<Element, Rectangle> entry : boxes.entrySet()) {
			Rectangle box = entry.getValue();
			g.setColor(new Color(255, 255, 225));
			g.fill(box);
			g.setColor(entry.getKey() == active ? Color.BLUE : Color.DARK_GRAY);
			g.setStroke(new BasicStroke(entry.getKey() == active ? 2 : 1));
			g.draw(box);
			int y = box.y + 4 + metrics.getAscent();
			g.setFont(getFont().deriveFont(Font.BOLD));
			g.drawString(Objects.toString(value(entry.getKey().getProperties(), "name"), ""), box.x + 8, y);
			g.drawLine(box.x, y + metrics.getDescent() + 2, box.x + box.width, y + metrics.getDescent() + 2);
			g.setFont(getFont());
			g.setColor(Color.BLACK);
			y += 4;
			for (String line : lines(entry.getKey()))
				g.drawString(line, box.x + 8, y += metrics.getHeight());
		}
		g.setColor(Color.DARK_GRAY);
		for (Map.Entry<Element, Point> label : labels.entrySet()) {
			int y = label.getValue().y;
			for (String line : lines(label.getKey()))
				g.drawString(line, label.getValue().x, y += metrics.getHeight());
		}
	}
}
