/*
 * Static helpers that talk to the receiver over a telnet stream. read waits for a prompt, write
 * sends one command line, and lerConteudo and lerCanalAtual read the reply and pull out the
 * current channel. changeChannel ties them together on a new thread: it waits for the ">" prompt,
 * sends the command, reads the channel back and posts a Toast through the given Handler. The calls
 * block on fixed sleeps and stream reads, so they belong off the UI thread.
 */
package com.calbetix.hdduos3.business;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.net.telnet.TelnetClient;

public class Actions {
    public static boolean acao = false;

    // Reads until the last character of the pattern appears, then reports whether the pattern was seen
    // (false when the stream ends first)
    public static boolean read(String padrao, InputStream inputStream) {
        boolean flag = false;
        try {
            // Only the last character triggers a check, and a failed check returns at once. With
            // "COMBO>", a lone ">" earlier in the stream ends the read with false. An empty
            // pattern throws in charAt and yields false.
            char lastChar = padrao.charAt(padrao.length() - 1);

            StringBuffer sb = new StringBuffer();
            int read = inputStream.read();
            while (read != -1) {
                char ch = (char) read;
                sb.append(ch);
                if (ch == lastChar) {
                    if (!sb.toString().endsWith(padrao) && !sb.toString().contains(padrao)) {
                        return flag;
                    }
                    return true;
                }
                read = inputStream.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static void write(String value, PrintStream pstm) {
        try {
            pstm.println(value);
            pstm.flush();
            Thread.sleep(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String lerConteudo(InputStream is, PrintStream pstm) {
        byte[] buff = new byte[1024];
        String ret_read = null;
        try {
            // A single read of up to 1024 bytes. Bytes it does not fill stay zero and end up as
            // characters in the string.
            is.read(buff);
            Thread.sleep(100);
            write("", pstm);
            ret_read = "" + new String(buff);

            int pos = ret_read.lastIndexOf("COMBO>");
            // Keeps the text between the first character and the one before the prompt, so
            // "xABC\nCOMBO>" gives "ABC". If the prompt starts the buffer, substring throws and
            // the result is null.
            if (pos > -1) {
                ret_read = ret_read.substring(1, pos - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret_read = null;
        }
        return ret_read;
    }

    /**
     * Example: a reply ending in " : 123 =" yields "123", the text after the last " : " minus the
     * character before "=". Null when the reply can't be read or lacks them.
     */
    public static String lerCanalAtual(InputStream is, PrintStream pstm) {
        String chAtual = null;
        try {
            Thread.sleep(100);
            write(Command.INFO, pstm);
            String conteudo = lerConteudo(is, pstm);
            int lastIndex = conteudo.lastIndexOf(" : ");
            conteudo = conteudo.substring(lastIndex);

            int equalsIndex = conteudo.indexOf("=");
            conteudo = conteudo.substring(3, equalsIndex - 1);
            chAtual = conteudo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chAtual;
    }

    public static void changeChannel(final String channelAction, final TelnetClient telnetClient, final Context context, final InputStream in, final PrintStream out, final Handler handler) {
        if (telnetClient.isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If no ">" arrives, the command is never sent and no Toast appears.
                        if (Actions.read(">", in)) {

                            Actions.write(channelAction, out);

                            Thread.sleep(600);

                            final String canal = Actions.lerCanalAtual(in, out);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // canal is null when the reply could not be parsed, and the
                                    // Toast then shows "canal: null".
                                    Toast.makeText(context, "canal: " + canal, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else {
            // Toasts need a looper thread, so handler must be bound to one, such as the main
            // looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Sem conexão com aparelho", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
