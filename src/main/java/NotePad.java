/*
 * A single-window Swing text editor with a File menu to open, save and exit. The instance is both
 * the action listener for the three menu items and the document listener for the text area, so
 * every menu click goes through actionPerformed and every edit through changedUpdate. The modified
 * flag is set by edits and cleared after a successful read or write. It drives the asterisk in the
 * frame title and the save prompt before opening or exiting. main builds the window on the event
 * dispatch thread and can load a file named on the command line.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NotePad implements ActionListener, DocumentListener
{
	private JMenuBar bar;
	private JMenu menu;
	private JTextArea ta;
	private JScrollPane scrollPane;
	private JMenuItem open, save, exit;
	private JFileChooser fc;
	/**
	 * openingFile is true only while read(String) runs, so the setText there does not count as an
	 * edit.
	 */
	private boolean modified, openingFile;
	private BufferedReader in;
	private BufferedWriter out;
	private JFrame frame;
	
	public final String TITLE="Alex's NotePad Clone.";
	
	public NotePad()
	{
		bar=new JMenuBar();
		menu=new JMenu("File");
		ta=new JTextArea();
		scrollPane=new JScrollPane(ta);
		open=new JMenuItem("Open");
		save=new JMenuItem("Save");
		exit=new JMenuItem("Exit");
		fc=new JFileChooser();
		modified=false;
		openingFile=false;
		frame=new JFrame(TITLE);
	}
	private void createAndShowGUI()
	{
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent we)
			{
				// Sends the window's close button through the Exit path, so the unsaved-changes
				// prompt runs before the process ends.
				actionPerformed(new ActionEvent(exit, ActionEvent.ACTION_PERFORMED, "Exit"));
			}
		});
		ta.getDocument().addDocumentListener(this);
		open.addActionListener(this);
		save.addActionListener(this);
		exit.addActionListener(this);
		menu.add(open);
		menu.add(save);
		menu.add(exit);
		bar.add(menu);
		ta.setLineWrap(true);
		frame.setJMenuBar(bar);
		frame.getContentPane().add(scrollPane);
		frame.pack();
		frame.setSize(500, 500);
		frame.setVisible(true);
	}
	public void read()
	{
		// Offers to save pending edits before the chooser opens, even if the open dialog is then
		// cancelled.
		checkIfModifiedAndSave();
		if(fc.showOpenDialog(frame)==JFileChooser.APPROVE_OPTION)
			read(fc.getSelectedFile().getAbsolutePath());
	}
	public void read(String fileName)
	{
		openingFile=true;
		try
		{
			in=new BufferedReader(new FileReader(new File(fileName)));
			String fileText="", line;
			try
			{
				// Each line gets "\n" appended, so "a\r\nb" loads as "a\nb\n": line endings are
				// normalized and the last line gains a newline.
				while((line=in.readLine())!=null)
					fileText+=line+"\n";
			}
			finally
			{
				in.close();
			}
			// setText fires remove and insert events, and openingFile keeps them from marking the
			// text modified.
			ta.setText(fileText);
			modified=false;
			frame.setTitle(TITLE);
		}
		catch(IOException ioe)
		{
			JOptionPane.showMessageDialog(frame, ioe);
		}
		// Reached after success or an IOException, so later typing counts as edits again.
		openingFile=false;
	}
	private void write()
	{
		if(fc.showSaveDialog(frame)==JFileChooser.APPROVE_OPTION)
		{
			try
			{
				out=new BufferedWriter(new FileWriter(fc.getSelectedFile()));
				try
				{
					out.write(ta.getText());
				}
				finally
				{
					out.close();
				}
				// Only reached once writing and closing succeed; after an IOException the title
				// keeps its asterisk.
				modified=false;
				frame.setTitle(TITLE);
			}
			catch(IOException ioe)
			{
				JOptionPane.showMessageDialog(frame, ioe);
			}
		}
	}

	private void checkIfModifiedAndSave()
	{
		if(modified)
		{
			Object[] options = {"Yes", "No"};
			// Only the Yes button saves; No or closing the dialog goes on without saving.
			if(JOptionPane.showOptionDialog(frame,
					"File has been modified, would you like to save before continuing?",
					"Save Dialog",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null, 
					options,
					options[0])==JOptionPane.YES_OPTION)
				write();
		}	
	}
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		if(ae.getSource()==open)
			read();
		else if(ae.getSource()==save)
			write();
		else if(ae.getSource()==exit)
		{
			checkIfModifiedAndSave();
			System.exit(0);
		}
	}
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		// document changes caused by loading a file don't count as edits
		if(openingFile)	return;
		modified=true;
		frame.setTitle("*"+TITLE);
	}
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		// Insertions and removals are both treated as edits.
		changedUpdate(e);
	}
	@Override
	public void removeUpdate(DocumentEvent e)
	{
		changedUpdate(e);
	}
	public static void main(final String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JFrame.setDefaultLookAndFeelDecorated(true);
				NotePad notePad=new NotePad();
				notePad.createAndShowGUI();
				// Loads the first argument as a file path after the window is shown.
				if(args.length>0)
					notePad.read(args[0]);
			}
		});
	}
}
