/*
 * Base for code generators: it stores the file manager, message builder and grammar given to the
 * constructor, and leaves generateCode to subclasses.
 */
package com.landavex.javapg.grammar;

import com.landavex.javapg.common.FileManager;
import com.landavex.javapg.runtime.messaging.MessageBuilder;

public abstract class AbstractCodeGenerator
{
   public AbstractCodeGenerator(FileManager mgr, MessageBuilder msg, IGrammar grammar)
   {
      fileMgr      = mgr;
      this.msg     = msg;
      this.grammar = grammar;
   }

   /**
    * Each subclass supplies the generation step and can read the three fields set by the
    * constructor.
    */
   public abstract boolean generateCode();
   
   public FileManager getFileMgr()
   {
      return fileMgr;
   }
   
   public MessageBuilder getMsg()
   {
      return msg;
   }
   
   public IGrammar getGrammar()
   {
      return grammar;
   }
   
   /**
    * These fields are protected, so subclasses can use them directly.
    */
   protected FileManager fileMgr;
   protected MessageBuilder msg;
   protected IGrammar grammar;
}
