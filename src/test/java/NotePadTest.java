/*
 * Tests drive NotePad end to end: each test launches it through NotePad.main, waits for its frame
 * to show, then types, picks menu items, answers option panes and file choosers, and checks the
 * frame title, the text area and the files written. A security manager installed once for the
 * class turns System.exit into a recorded status and a SecurityException, so exiting can be tested
 * without stopping the JVM. Swing access goes through edt, and until polls for effects that happen
 * later on the EDT. After each test all windows are disposed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Starts the program through NotePad.main and works it through its window and dialogs.
public class NotePadTest
{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();
	/**
	 * Set by checkExit and read through until; null means no exit seen yet, so tests reset it
	 * before an exit is expected.
	 */
	private static volatile Integer exitStatus;
	/**
	 * The title of an unedited window; edited windows are expected to show it with a leading "*".
	 */
	private static String title;

	@BeforeClass
	public static void catchExit() throws Exception
	{
		System.setSecurityManager(new SecurityManager()
		{
			// Allowing every other permission leaves the program and JUnit running as without a
			// manager.
			@Override
			public void checkPermission(Permission p)
			{
			}
			@Override
			public void checkExit(int status)
			{
				exitStatus=status;
				// The status is stored before throwing, and the exception stops the exit from
				// going ahead.
				throw new SecurityException("exit("+status+") caught by the test");
			}
		});
		title=edt(() -> new NotePad().TITLE);
	}
	@AfterClass
	public static void allowExit()
	{
		System.setSecurityManager(null);
	}
	@After
	public void closeWindows() throws Exception
	{
		edt(() ->
		{
			// Window.getWindows also returns dialogs and hidden windows, so dialogs left open by a
			// test are disposed too.
			for(Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}
	private static <T> T edt(Callable<T> c) throws Exception
	{
		FutureTask<T> task=new FutureTask<T>(c);
		SwingUtilities.invokeLater(task);
		// A blocked EDT fails the call with a TimeoutException after ten seconds instead of
		// hanging the test.
		return task.get(10, TimeUnit.SECONDS);
	}
	// Asks c on the EDT until it gives something other than null or false.
	private static <T> T until(Callable<T> c) throws Exception
	{
		// 200 tries with 50 ms sleeps gives about ten seconds; the sleep sits in the update
		// clause, so the first try is immediate.
		for(int i=0; i<200; i++, Thread.sleep(50))
		{
			T t=edt(c);
			// Rejecting FALSE lets boolean conditions be polled, while any other value, including
			// an Integer 0, is returned.
			if(t!=null && !Boolean.FALSE.equals(t))
				return t;
		}
		throw new AssertionError("timed out");
	}
	private static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for(Component k : c.getComponents())
		{
			// The cast to AbstractButton only runs when text is given, so callers passing text
			// must ask for a button type.
			if(type.isInstance(k) && (text==null || text.equals(((AbstractButton)k).getText())))
				return type.cast(k);
			T t=k instanceof Container ? find((Container)k, type, text) : null;
			if(t!=null)
				return t;
		}
		return null;
	}
	// The first component of this type in a showing window, once there is one.
	private static <T extends Component> T shown(Class<T> type) throws Exception
	{
		return until(() ->
		{
			for(Window w : Window.getWindows())
			{
				// A window may itself be the wanted type, such as the JFrame; showing windows
				// only, so disposed ones are skipped.
				T t=type.isInstance(w) ? type.cast(w) : find(w, type, null);
				if(w.isShowing() && t!=null)
					return t;
			}
			return null;
		});
	}
	private static JFrame start(String... args) throws Exception
	{
		NotePad.main(args);
		// The frame may not exist yet when main returns, hence the polling.
		return shown(JFrame.class);
	}
	private static JTextArea area(JFrame f)
	{
		return find(f, JTextArea.class, null);
	}
	private static void type(JFrame f, String text) throws Exception
	{
		edt(() ->
		{
			area(f).append(text);
			return null;
		});
	}
	// Clicks later on the EDT, since a click may block it in a modal dialog.
	private static void click(Container c, String text)
	{
		AbstractButton b=find(c, AbstractButton.class, text);
		SwingUtilities.invokeLater(() -> b.doClick(0));
	}
	private static void menu(JFrame f, String item)
	{
		// Items are found in the first menu's popup even while that popup is not shown.
		click(f.getJMenuBar().getMenu(0).getPopupMenu(), item);
	}
	private static void choose(File file) throws Exception
	{
		JFileChooser fc=shown(JFileChooser.class);
		edt(() ->
		{
			fc.setSelectedFile(file);
			fc.approveSelection();
			return null;
		});
	}
	private File file(String name, String text) throws Exception
	{
		// Files.writeString writes the text as UTF-8.
		return Files.writeString(tmp.getRoot().toPath().resolve(name), text).toFile();
	}
	private static String text(File file) throws Exception
	{
		return Files.readString(file.toPath());
	}

	@Test
	public void startsWithAndWithoutFile() throws Exception
	{
		JFrame f=start();
		assertEquals(title, edt(f::getTitle));
		assertEquals("", edt(area(f)::getText));
		closeWindows();
		f=start(file("a.txt", "one\ntwo\n").getPath());
		assertEquals(title, edt(f::getTitle));
		assertEquals("one\ntwo\n", edt(area(f)::getText));
	}
	@Test
	public void deletingMarksTitle() throws Exception
	{
		JFrame f=start(file("a.txt", "one\n").getPath());
		JTextArea ta=area(f);
		edt(() ->
		{
			// Removes the first character, checking that a deletion marks the title, not just
			// typing.
			ta.replaceRange("", 0, 1);
			return null;
		});
		assertEquals("*"+title, edt(f::getTitle));
	}
	@Test
	public void saveWritesTextAndClearsMark() throws Exception
	{
		JFrame f=start();
		type(f, "hello");
		assertEquals("*"+title, edt(f::getTitle));
		menu(f, "Save");
		File out=new File(tmp.getRoot(), "out.txt");
		choose(out);
		// Saving ends after the chooser closes, so the title is polled until the mark clears
		// before reading the file.
		until(() -> title.equals(f.getTitle()));
		assertEquals("hello", text(out));
	}
	@Test
	public void openAsksThenLoadsFile() throws Exception
	{
		JFrame f=start(file("a.txt", "one\n").getPath());
		type(f, "x");
		menu(f, "Open");
		// Answering No lets Open go on without saving the typed x.
		click(shown(JOptionPane.class), "No");
		choose(file("b.txt", "two\n"));
		until(() -> "two\n".equals(area(f).getText()));
		assertEquals(title, edt(f::getTitle));
	}
	@Test
	public void exitAndCloseButtonAskOnlyAfterEdits() throws Exception
	{
		exitStatus=null;
		menu(start(), "Exit");
		assertEquals(0, (int)until(() -> exitStatus));
		closeWindows();
		exitStatus=null;
		JFrame f=start();
		type(f, "bye");
		// Imitates the close button; sent later because its handling may block the EDT in a modal
		// dialog.
		SwingUtilities.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
		click(shown(JOptionPane.class), "Yes");
		File out=new File(tmp.getRoot(), "out.txt");
		choose(out);
		assertEquals(0, (int)until(() -> exitStatus));
		assertEquals("bye", text(out));
	}
	@Test
	public void failedReadAndWriteShowErrorAndKeepState() throws Exception
	{
		JFrame f=start(file("a.txt", "one\n").getPath());
		menu(f, "Open");
		choose(new File(tmp.getRoot(), "missing.txt"));
		JOptionPane error=shown(JOptionPane.class);
		assertTrue(error.getMessage() instanceof FileNotFoundException);
		click(error, "OK");
		assertEquals("one\n", edt(area(f)::getText));
		type(f, "x");
		menu(f, "Save");
		// The parent folder does not exist, so writing fails.
		choose(new File(tmp.getRoot(), "no-dir/x.txt"));
		error=shown(JOptionPane.class);
		assertTrue(error.getMessage() instanceof FileNotFoundException);
		click(error, "OK");
		assertEquals("*"+title, edt(f::getTitle));
	}
}
